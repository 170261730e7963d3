/*
 * Holds one financial-benefit entry of an explanation-of-benefit record as a JAXB-bound value. It
 * carries a coded type plus a benefit amount and a used-benefit amount, each of which can be given
 * as an UnsignedInt or as Money. Each form is its own field with its own setter, so setting one
 * form leaves the other unchanged, and JAXB writes the fields in propOrder sequence. equals,
 * hashCode and toString run through jaxb2_commons strategies, visiting inherited fields first and
 * then the five own fields in declaration order. A field added here must therefore be added to all
 * three.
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
 * <p>Java class for ExplanationOfBenefit.Financial complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Financial", propOrder = {
    "type",
    "benefitUnsignedInt",
    "benefitMoney",
    "benefitUsedUnsignedInt",
    "benefitUsedMoney"
})
public class ExplanationOfBenefitFinancial
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    protected Coding type;
    // The benefit appears as two independent fields, an UnsignedInt and a Money, and every
    // comparison, hash and printout covers both, so an object holding both forms differs from one
    // holding only one.
    protected UnsignedInt benefitUnsignedInt;
    protected Money benefitMoney;
    // The used amount follows the same two-field pattern as the benefit, with its UnsignedInt and
    // Money forms stored separately.
    protected UnsignedInt benefitUsedUnsignedInt;
    protected Money benefitUsedMoney;

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        this.type = value;
    }

    public UnsignedInt getBenefitUnsignedInt() {
        return benefitUnsignedInt;
    }

    // Stores only the unsigned-int form and leaves benefitMoney unchanged: after
    // setBenefitMoney(m) then setBenefitUnsignedInt(u), both fields are set, and equals compares
    // both.
    public void setBenefitUnsignedInt(UnsignedInt value) {
        this.benefitUnsignedInt = value;
    }

    public Money getBenefitMoney() {
        return benefitMoney;
    }

    public void setBenefitMoney(Money value) {
        this.benefitMoney = value;
    }

    public UnsignedInt getBenefitUsedUnsignedInt() {
        return benefitUsedUnsignedInt;
    }

    public void setBenefitUsedUnsignedInt(UnsignedInt value) {
        this.benefitUsedUnsignedInt = value;
    }

    public Money getBenefitUsedMoney() {
        return benefitUsedMoney;
    }

    public void setBenefitUsedMoney(Money value) {
        this.benefitUsedMoney = value;
    }

    // Each with-method calls its setter and returns this, so an entry can be built in one
    // expression, for example new ExplanationOfBenefitFinancial().withType(c).withBenefitMoney(m).
    public ExplanationOfBenefitFinancial withType(Coding value) {
        setType(value);
        return this;
    }

    public ExplanationOfBenefitFinancial withBenefitUnsignedInt(UnsignedInt value) {
        setBenefitUnsignedInt(value);
        return this;
    }

    public ExplanationOfBenefitFinancial withBenefitMoney(Money value) {
        setBenefitMoney(value);
        return this;
    }

    public ExplanationOfBenefitFinancial withBenefitUsedUnsignedInt(UnsignedInt value) {
        setBenefitUsedUnsignedInt(value);
        return this;
    }

    public ExplanationOfBenefitFinancial withBenefitUsedMoney(Money value) {
        setBenefitUsedMoney(value);
        return this;
    }

    // setId comes from the inherited chain; this method only adds the chaining return.
    public ExplanationOfBenefitFinancial withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list in array order; a null array is skipped, but null
    // elements in it are added.
    public ExplanationOfBenefitFinancial withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds the collection after any existing extensions; a null collection leaves the list as it
    // was.
    public ExplanationOfBenefitFinancial withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Works like withExtension, but on the inherited modifier-extension list.
    public ExplanationOfBenefitFinancial withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitFinancial withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or another type and true for the same reference. The inherited fields
    // must then match before type, both benefit forms and both used-benefit forms are compared in
    // order, and the first difference returns false. Because the forms are compared separately, a
    // record with an amount in benefitMoney and one with the same amount in benefitUnsignedInt are
    // unequal.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitFinancial)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitFinancial that = ((ExplanationOfBenefitFinancial) object);
        {
            Coding lhsType;
            lhsType = this.getType();
            Coding rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            UnsignedInt lhsBenefitUnsignedInt;
            lhsBenefitUnsignedInt = this.getBenefitUnsignedInt();
            UnsignedInt rhsBenefitUnsignedInt;
            rhsBenefitUnsignedInt = that.getBenefitUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitUnsignedInt", lhsBenefitUnsignedInt), LocatorUtils.property(thatLocator, "benefitUnsignedInt", rhsBenefitUnsignedInt), lhsBenefitUnsignedInt, rhsBenefitUnsignedInt)) {
                return false;
            }
        }
        {
            Money lhsBenefitMoney;
            lhsBenefitMoney = this.getBenefitMoney();
            Money rhsBenefitMoney;
            rhsBenefitMoney = that.getBenefitMoney();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitMoney", lhsBenefitMoney), LocatorUtils.property(thatLocator, "benefitMoney", rhsBenefitMoney), lhsBenefitMoney, rhsBenefitMoney)) {
                return false;
            }
        }
        {
            UnsignedInt lhsBenefitUsedUnsignedInt;
            lhsBenefitUsedUnsignedInt = this.getBenefitUsedUnsignedInt();
            UnsignedInt rhsBenefitUsedUnsignedInt;
            rhsBenefitUsedUnsignedInt = that.getBenefitUsedUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitUsedUnsignedInt", lhsBenefitUsedUnsignedInt), LocatorUtils.property(thatLocator, "benefitUsedUnsignedInt", rhsBenefitUsedUnsignedInt), lhsBenefitUsedUnsignedInt, rhsBenefitUsedUnsignedInt)) {
                return false;
            }
        }
        {
            Money lhsBenefitUsedMoney;
            lhsBenefitUsedMoney = this.getBenefitUsedMoney();
            Money rhsBenefitUsedMoney;
            rhsBenefitUsedMoney = that.getBenefitUsedMoney();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitUsedMoney", lhsBenefitUsedMoney), LocatorUtils.property(thatLocator, "benefitUsedMoney", rhsBenefitUsedMoney), lhsBenefitUsedMoney, rhsBenefitUsedMoney)) {
                return false;
            }
        }
        return true;
    }

    // Delegates with null locators and the shared JAXBEqualsStrategy instance.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in the five own fields in the order equals compares
    // them; every field compared there is hashed here, which keeps equal objects on equal hash
    // codes, and reordering the blocks changes the resulting value.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            UnsignedInt theBenefitUnsignedInt;
            theBenefitUnsignedInt = this.getBenefitUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitUnsignedInt", theBenefitUnsignedInt), currentHashCode, theBenefitUnsignedInt);
        }
        {
            Money theBenefitMoney;
            theBenefitMoney = this.getBenefitMoney();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitMoney", theBenefitMoney), currentHashCode, theBenefitMoney);
        }
        {
            UnsignedInt theBenefitUsedUnsignedInt;
            theBenefitUsedUnsignedInt = this.getBenefitUsedUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitUsedUnsignedInt", theBenefitUsedUnsignedInt), currentHashCode, theBenefitUsedUnsignedInt);
        }
        {
            Money theBenefitUsedMoney;
            theBenefitUsedMoney = this.getBenefitUsedMoney();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitUsedMoney", theBenefitUsedMoney), currentHashCode, theBenefitUsedMoney);
        }
        return currentHashCode;
    }

    // Uses the shared JAXBHashCodeStrategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Prints through JAXBToStringStrategy into a fresh buffer by way of append.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Puts the strategy's start and end markers around the field list and returns the same buffer,
    // so calls can be chained or nested.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields first, then type and the four benefit fields; null fields are passed
    // to the strategy as they are, and the strategy decides how they show.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            UnsignedInt theBenefitUnsignedInt;
            theBenefitUnsignedInt = this.getBenefitUnsignedInt();
            strategy.appendField(locator, this, "benefitUnsignedInt", buffer, theBenefitUnsignedInt);
        }
        {
            Money theBenefitMoney;
            theBenefitMoney = this.getBenefitMoney();
            strategy.appendField(locator, this, "benefitMoney", buffer, theBenefitMoney);
        }
        {
            UnsignedInt theBenefitUsedUnsignedInt;
            theBenefitUsedUnsignedInt = this.getBenefitUsedUnsignedInt();
            strategy.appendField(locator, this, "benefitUsedUnsignedInt", buffer, theBenefitUsedUnsignedInt);
        }
        {
            Money theBenefitUsedMoney;
            theBenefitUsedMoney = this.getBenefitUsedMoney();
            strategy.appendField(locator, this, "benefitUsedMoney", buffer, theBenefitUsedMoney);
        }
        return buffer;
    }

}
