/*
 * Holds one coded error entry as a JAXB-bound element whose only own child is code, next to the
 * inherited id and extension lists. The with-methods change the instance in place and return it,
 * so calls chain. equals, hashCode and toString each handle the superclass part first and then
 * code, through a jaxb2-basics strategy object. The plain Object overrides pass null locators and
 * the library's default JAXB strategies.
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
 * <p>Java class for EligibilityResponse.Error complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EligibilityResponse.Error", propOrder = {
    "code"
})
public class EligibilityResponseError
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // JAXB reads and writes this field directly because access is field-based; a null value is not
    // marshalled as a code element.
    protected Coding code;

    public Coding getCode() {
        return code;
    }

    public void setCode(Coding value) {
        this.code = value;
    }

    // Goes through setCode and returns this, so new
    // EligibilityResponseError().withId(i).withCode(c) builds the entry in one expression.
    public EligibilityResponseError withCode(Coding value) {
        setCode(value);
        return this;
    }

    public EligibilityResponseError withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds the arguments one by one in call order, so withExtension(a, b) leaves a before b; a
    // null array is skipped, but a null element inside the array is added.
    public EligibilityResponseError withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends through addAll in the collection's iteration order; a null collection leaves the
    // list unchanged.
    public EligibilityResponseError withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public EligibilityResponseError withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public EligibilityResponseError withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test runs first, so null or an unrelated type gives false before the cast,
    // while subclass instances pass it. After the identity shortcut, the inherited fields must
    // match before code is looked at.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof EligibilityResponseError)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final EligibilityResponseError that = ((EligibilityResponseError) object);
        {
            Coding lhsCode;
            lhsCode = this.getCode();
            Coding rhsCode;
            rhsCode = that.getCode();
            // Both values reach the strategy even when null, together with locators that name the
            // code property on each side.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds code into it; a field compared in equals must also
    // be folded in here, or equal objects could hash differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy frames the output with start and end markers around the fields, so these three
    // calls must stay in this order.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        return buffer;
    }

}
