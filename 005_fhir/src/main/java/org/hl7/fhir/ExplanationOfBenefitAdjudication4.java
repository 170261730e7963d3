/*
 * Represents an adjudication entry whose optional parts are a category and reason (Coding), an
 * amount (Money) and a value (Decimal), which JAXB binds to XML directly through the fields. It is
 * filled through setters or through with-methods that return this, including with-forms for the
 * inherited id and the extension lists. Equality, hashing and string output each process the
 * inherited state first and then category, reason, amount and value. The field work in all three
 * is delegated to jaxb2-commons strategies, so the three must change together.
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
 * <p>Java class for ExplanationOfBenefit.Adjudication4 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Adjudication4", propOrder = {
    "category",
    "reason",
    "amount",
    "value"
})
public class ExplanationOfBenefitAdjudication4
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // JAXB binds these fields directly because of FIELD access and emits them in the order given
    // by propOrder. Unset fields are null.
    protected Coding category;
    protected Coding reason;
    protected Money amount;
    protected Decimal value;

    public Coding getCategory() {
        return category;
    }

    public void setCategory(Coding value) {
        this.category = value;
    }

    public Coding getReason() {
        return reason;
    }

    // Assigns the reference without copying it; null clears the reason, and later edits to the
    // passed Coding are visible through getReason.
    public void setReason(Coding value) {
        this.reason = value;
    }

    public Money getAmount() {
        return amount;
    }

    public void setAmount(Money value) {
        this.amount = value;
    }

    public Decimal getValue() {
        return value;
    }

    public void setValue(Decimal value) {
        this.value = value;
    }

    public ExplanationOfBenefitAdjudication4 withCategory(Coding value) {
        setCategory(value);
        return this;
    }

    // Calls setReason and returns this so further with-calls can follow.
    public ExplanationOfBenefitAdjudication4 withReason(Coding value) {
        setReason(value);
        return this;
    }

    public ExplanationOfBenefitAdjudication4 withAmount(Money value) {
        setAmount(value);
        return this;
    }

    public ExplanationOfBenefitAdjudication4 withValue(Decimal value) {
        setValue(value);
        return this;
    }

    // Lets the inherited id be set within a chain typed as this subclass.
    public ExplanationOfBenefitAdjudication4 withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Each element is appended to the inherited extension list in the given order, with existing
    // entries kept and duplicates allowed. A null array does nothing, but null elements within it
    // are appended.
    public ExplanationOfBenefitAdjudication4 withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends all elements of the collection in iteration order; null leaves the list unchanged.
    public ExplanationOfBenefitAdjudication4 withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same rules as withExtension, applied to the modifier extension list.
    public ExplanationOfBenefitAdjudication4 withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitAdjudication4 withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or any non-instance before checking identity. It then compares the
    // inherited state, then category, reason, amount and value, and exits at the first difference.
    // The locators carry only the property names for the strategy.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitAdjudication4)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitAdjudication4 that = ((ExplanationOfBenefitAdjudication4) object);
        {
            Coding lhsCategory;
            lhsCategory = this.getCategory();
            Coding rhsCategory;
            rhsCategory = that.getCategory();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "category", lhsCategory), LocatorUtils.property(thatLocator, "category", rhsCategory), lhsCategory, rhsCategory)) {
                return false;
            }
        }
        {
            Coding lhsReason;
            lhsReason = this.getReason();
            Coding rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Money lhsAmount;
            lhsAmount = this.getAmount();
            Money rhsAmount;
            rhsAmount = that.getAmount();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "amount", lhsAmount), LocatorUtils.property(thatLocator, "amount", rhsAmount), lhsAmount, rhsAmount)) {
                return false;
            }
        }
        {
            Decimal lhsValue;
            lhsValue = this.getValue();
            Decimal rhsValue;
            rhsValue = that.getValue();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue)) {
                return false;
            }
        }
        return true;
    }

    // Delegates to the locator-based equals with the shared JAXB equality strategy and no
    // locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in the four fields in declaration order through the
    // strategy, matching the fields compared by equals.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theCategory;
            theCategory = this.getCategory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "category", theCategory), currentHashCode, theCategory);
        }
        {
            Coding theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Money theAmount;
            theAmount = this.getAmount();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "amount", theAmount), currentHashCode, theAmount);
        }
        {
            Decimal theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Fills a new StringBuilder through the shared JAXB text strategy and returns its contents.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Surrounds the fields with the strategy's start and end markers and hands back the caller's
    // buffer for further appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The inherited fields are output first, ahead of category, reason, amount and value.
        super.appendFields(locator, buffer, strategy);
        {
            Coding theCategory;
            theCategory = this.getCategory();
            strategy.appendField(locator, this, "category", buffer, theCategory);
        }
        {
            Coding theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Money theAmount;
            theAmount = this.getAmount();
            strategy.appendField(locator, this, "amount", buffer, theAmount);
        }
        {
            Decimal theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        return buffer;
    }

}
