/*
 * Holds one string carried as the XML attribute "value", layered on Element and bound by JAXB
 * through field access. The with-methods call the setters or add to the inherited extension list
 * and return the same instance, so calls can be chained. equals, hashCode and appendFields each
 * run Element's strategy-based version first and then handle value. Two instances are therefore
 * equal only when both the inherited state and the value match under the chosen strategy. The
 * no-argument equals, hashCode and toString supply the shared JAXB default strategies and null
 * locators.
 */
package org.hl7.fhir;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 * <p>Java class for ProtocolStatus complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProtocolStatus")
public class ProtocolStatus
    extends Element
    implements Equals, HashCode, ToString
{

    /**
     * JAXB reads and writes this field directly because access is by field. It stays null until it
     * is set or unmarshalled.
     */
    @XmlAttribute(name = "value")
    protected java.lang.String value;

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    public ProtocolStatus withValue(java.lang.String value) {
        setValue(value);
        return this;
    }

    public ProtocolStatus withId(java.lang.String value) {
        setId(value);
        return this;
    }

    /**
     * Adds the array items to the inherited extension list in the order given. A null array is
     * ignored, but null items inside the array are passed to add unchanged.
     */
    public ProtocolStatus withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    /**
     * A null collection is skipped. Otherwise the items are added to the existing list, so
     * repeated calls add to it rather than replace it.
     */
    public ProtocolStatus withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    /**
     * The instanceof test comes before the identity check, so a null argument returns false at
     * once.
     */
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ProtocolStatus)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Returns at the first difference in the inherited state, so value is compared only when
        // the Element part already matches.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ProtocolStatus that = ((ProtocolStatus) object);
        {
            java.lang.String lhsValue;
            lhsValue = this.getValue();
            java.lang.String rhsValue;
            rhsValue = that.getValue();
            // The locators record the property path "value" for the strategy. Either side may be
            // null, and the strategy decides how nulls compare.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    /**
     * Starts from Element's hash and passes it with value into the strategy. Any new field has to
     * be added here in step with equals.
     */
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.lang.String theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    /**
     * Builds the text in a fresh buffer through append, using the default JAXB strategy and no
     * locator.
     */
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    /**
     * The strategy writes the opening, appendFields adds the body, and the strategy writes the
     * closing. Because the caller's buffer is returned, this object's text can be nested inside a
     * larger string.
     */
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * Element's fields are written first, so value appears after them in the output.
     */
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.lang.String theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        return buffer;
    }

}
