/*
 * Holds one numbered note with a type code and text. JAXB binds it field by field, in the element
 * order that propOrder gives. Chainable with-methods wrap the setters, setId and the two extension
 * lists inherited from BackboneElement. equals and hashCode first delegate to the superclass, then
 * treat number, type and text in one fixed order through jaxb2-commons strategies. toString goes
 * through append, which brackets appendFields.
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
 * <p>Java class for ExplanationOfBenefit.Note complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Note", propOrder = {
    "number",
    "type",
    "text"
})
public class ExplanationOfBenefitNote
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // number is a PositiveInt wrapper, not a Java int. It may therefore be null, and any
    // positivity rule is left to that type, since nothing here checks the value.
    protected PositiveInt number;
    protected Coding type;
    // No String is imported, so this simple name refers to a String type in org.hl7.fhir if one
    // exists, because same-package types take precedence over java.lang. withId and toString name
    // java.lang.String explicitly.
    protected String text;

    public PositiveInt getNumber() {
        return number;
    }

    // Setters keep the reference as passed and accept null. Later changes to a shared PositiveInt
    // or Coding show through this note's equals and hashCode.
    public void setNumber(PositiveInt value) {
        this.number = value;
    }

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        this.type = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    // Returns this after setting, so calls chain: withNumber(n).withText(t) leaves type untouched
    // and sets the other two fields.
    public ExplanationOfBenefitNote withNumber(PositiveInt value) {
        setNumber(value);
        return this;
    }

    public ExplanationOfBenefitNote withType(Coding value) {
        setType(value);
        return this;
    }

    public ExplanationOfBenefitNote withText(String value) {
        setText(value);
        return this;
    }

    // Sets the inherited id through setId and returns this note.
    public ExplanationOfBenefitNote withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds to the existing extension list and never clears it. Passing a null array does nothing,
    // and each element of a non-null array, null or not, is appended in argument order.
    public ExplanationOfBenefitNote withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise addAll appends every element after those already
    // present.
    public ExplanationOfBenefitNote withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same rules as withExtension, but the target is the inherited modifier-extension list.
    public ExplanationOfBenefitNote withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitNote withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Another type or null fails the instanceof test and yields false, and the same instance
    // yields true. Otherwise super.equals must pass before the fields are compared. Fields are
    // compared as number, then type, then text, stopping at the first difference. For example,
    // notes with equal number and type but different text return false in the text block.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitNote)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitNote that = ((ExplanationOfBenefitNote) object);
        {
            PositiveInt lhsNumber;
            lhsNumber = this.getNumber();
            PositiveInt rhsNumber;
            rhsNumber = that.getNumber();
            // Each property call adds the field name to the locator path given to the strategy, so
            // a mismatch can be traced to "number", "type" or "text".
            if (!strategy.equals(LocatorUtils.property(thisLocator, "number", lhsNumber), LocatorUtils.property(thatLocator, "number", rhsNumber), lhsNumber, rhsNumber)) {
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
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        return true;
    }

    // Uses JAXBEqualsStrategy.INSTANCE with no locators, so ordinary equals agrees with the
    // strategy-based form.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // The seed is the superclass hash, and each field is folded in through the strategy in equals
    // order. Keeping the two methods over the same fields keeps equal notes hashing alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theNumber;
            theNumber = this.getNumber();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "number", theNumber), currentHashCode, theNumber);
        }
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Formats through JAXBToStringStrategy into a new StringBuilder via append, with no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // appendStart and appendEnd wrap the field output, and the caller's buffer is returned as
    // passed.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written first, then number, type and text, matching the XML element
    // order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theNumber;
            theNumber = this.getNumber();
            strategy.appendField(locator, this, "number", buffer, theNumber);
        }
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        return buffer;
    }

}
