/*
 * Holds two Coding values, type then value, bound by JAXB straight from the fields and written in
 * the propOrder sequence. Setters store references without checks, and the with methods wrap them
 * for chaining. Equality, hashing and text output each run the inherited BackboneElement version
 * first. They then handle type and value in the same order through jaxb2-commons strategies, so a
 * new field must be added to all three.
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
 * <p>Java class for GuidanceResponse.Behavior complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GuidanceResponse.Behavior", propOrder = {
    "type",
    "value"
})
public class GuidanceResponseBehavior
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Serialized as the first child element; stays null when the element is absent or was never
    // set.
    protected Coding type;
    protected Coding value;

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        this.type = value;
    }

    public Coding getValue() {
        return value;
    }

    public void setValue(Coding value) {
        this.value = value;
    }

    // Returns this so setup reads as a chain; for example new
    // GuidanceResponseBehavior().withType(t).withValue(v) sets both fields on the same object.
    public GuidanceResponseBehavior withType(Coding value) {
        setType(value);
        return this;
    }

    public GuidanceResponseBehavior withValue(Coding value) {
        setValue(value);
        return this;
    }

    // Passes the id to the inherited setId and returns this, so the id can be set in the same
    // chain as the fields declared here.
    public GuidanceResponseBehavior withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is skipped without error; otherwise each element, including a null element, is
    // passed in order to add on the list from getExtension().
    public GuidanceResponseBehavior withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Same as the varargs form, but adds the whole collection through addAll; a null collection
    // leaves the extensions untouched.
    public GuidanceResponseBehavior withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public GuidanceResponseBehavior withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public GuidanceResponseBehavior withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test comes first, so a null or foreign argument yields false before any field
    // is read. The inherited fields are compared next, then type and value, and the method stops
    // at the first mismatch.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof GuidanceResponseBehavior)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final GuidanceResponseBehavior that = ((GuidanceResponseBehavior) object);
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
            Coding lhsValue;
            lhsValue = this.getValue();
            Coding rhsValue;
            rhsValue = that.getValue();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "value", lhsValue), LocatorUtils.property(thatLocator, "value", rhsValue), lhsValue, rhsValue)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy with null locators, so a plain comparison tracks no
    // property path.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and feeds it into each strategy call, so each field's step
    // takes the previous result as input. The fields hashed here must match those compared in
    // equals, or equal objects could hash differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Coding theValue;
            theValue = this.getValue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "value", theValue), currentHashCode, theValue);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through the JAXB strategy into a fresh builder: append writes the start marker,
    // appendFields writes the inherited fields and then type and value, and append closes with the
    // end marker.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Coding theValue;
            theValue = this.getValue();
            strategy.appendField(locator, this, "value", buffer, theValue);
        }
        return buffer;
    }

}
