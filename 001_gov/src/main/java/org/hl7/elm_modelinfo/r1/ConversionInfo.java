/*
 * Models a conversion from one type to another done by a named function, bound to XML through JAXB
 * field access. fromTypeSpecifier and toTypeSpecifier are child elements written in that order;
 * functionName, fromType and toType are attributes. Each side of the conversion can be given by a
 * type-name attribute, a nested specifier element, or both, and nothing in this class checks which
 * one is set. The with methods set a field and return the same instance for chaining. equals,
 * hashCode and toString visit the five fields in one fixed order through jaxb2-commons strategies;
 * the no-argument forms use the default JAXB strategies and null locators.
 */
package org.hl7.elm_modelinfo.r1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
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
 * An implicit conversion from one type to another through the named function.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConversionInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "fromTypeSpecifier",
    "toTypeSpecifier"
})
public class ConversionInfo
    implements Equals, HashCode, ToString
{

    // First entry in propOrder, so on output it is written before toTypeSpecifier, whatever order
    // the setters were called in.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier fromTypeSpecifier;
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier toTypeSpecifier;
    // Stored as given; no code here resolves the name or checks that it is present.
    @XmlAttribute(name = "functionName")
    protected String functionName;
    // Attribute form of the source type. It sits alongside fromTypeSpecifier and both take part in
    // equals. So if one object carries fromType "A" and another gives only a specifier, the
    // strategy compares "A" with null at this property.
    @XmlAttribute(name = "fromType")
    protected String fromType;
    @XmlAttribute(name = "toType")
    protected String toType;

    public TypeSpecifier getFromTypeSpecifier() {
        return fromTypeSpecifier;
    }

    public void setFromTypeSpecifier(TypeSpecifier value) {
        this.fromTypeSpecifier = value;
    }

    public TypeSpecifier getToTypeSpecifier() {
        return toTypeSpecifier;
    }

    public void setToTypeSpecifier(TypeSpecifier value) {
        this.toTypeSpecifier = value;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String value) {
        this.functionName = value;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String value) {
        this.fromType = value;
    }

    public String getToType() {
        return toType;
    }

    public void setToType(String value) {
        this.toType = value;
    }

    // Sets the field on this object and returns it. For example, new
    // ConversionInfo().withFunctionName("f").withFromType("A").withToType("B") builds one instance
    // in a single expression.
    public ConversionInfo withFromTypeSpecifier(TypeSpecifier value) {
        setFromTypeSpecifier(value);
        return this;
    }

    public ConversionInfo withToTypeSpecifier(TypeSpecifier value) {
        setToTypeSpecifier(value);
        return this;
    }

    public ConversionInfo withFunctionName(String value) {
        setFunctionName(value);
        return this;
    }

    public ConversionInfo withFromType(String value) {
        setFromType(value);
        return this;
    }

    public ConversionInfo withToType(String value) {
        setToType(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails instanceof and returns false here, before the identity test.
        if (!(object instanceof ConversionInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The cast cannot fail, because the instanceof test above already returned for any other
        // type.
        final ConversionInfo that = ((ConversionInfo) object);
        {
            // The two specifier elements are compared first, then the three attributes, and the
            // first property that differs ends the walk with false.
            TypeSpecifier lhsFromTypeSpecifier = this.getFromTypeSpecifier();
            TypeSpecifier rhsFromTypeSpecifier = that.getFromTypeSpecifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fromTypeSpecifier", lhsFromTypeSpecifier), LocatorUtils.property(thatLocator, "fromTypeSpecifier", rhsFromTypeSpecifier), lhsFromTypeSpecifier, rhsFromTypeSpecifier)) {
                return false;
            }
        }
        {
            TypeSpecifier lhsToTypeSpecifier = this.getToTypeSpecifier();
            TypeSpecifier rhsToTypeSpecifier = that.getToTypeSpecifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "toTypeSpecifier", lhsToTypeSpecifier), LocatorUtils.property(thatLocator, "toTypeSpecifier", rhsToTypeSpecifier), lhsToTypeSpecifier, rhsToTypeSpecifier)) {
                return false;
            }
        }
        {
            // For example, two conversions with equal specifiers but function names "f" and "g"
            // return false here, and fromType and toType are never read.
            String lhsFunctionName = this.getFunctionName();
            String rhsFunctionName = that.getFunctionName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "functionName", lhsFunctionName), LocatorUtils.property(thatLocator, "functionName", rhsFunctionName), lhsFunctionName, rhsFunctionName)) {
                return false;
            }
        }
        {
            String lhsFromType = this.getFromType();
            String rhsFromType = that.getFromType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fromType", lhsFromType), LocatorUtils.property(thatLocator, "fromType", rhsFromType), lhsFromType, rhsFromType)) {
                return false;
            }
        }
        {
            String lhsToType = this.getToType();
            String rhsToType = that.getToType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "toType", lhsToType), LocatorUtils.property(thatLocator, "toType", rhsToType), lhsToType, rhsToType)) {
                return false;
            }
        }
        // Reached only when all five properties matched under the strategy.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Supplies the default JAXB strategy and null root locators to the four-argument form.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running hash with 1 and folds in the five fields in the same order that equals
        // uses. Because the same fields feed both methods, equal objects get equal hashes.
        int currentHashCode = 1;
        {
            TypeSpecifier theFromTypeSpecifier = this.getFromTypeSpecifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fromTypeSpecifier", theFromTypeSpecifier), currentHashCode, theFromTypeSpecifier);
        }
        {
            TypeSpecifier theToTypeSpecifier = this.getToTypeSpecifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "toTypeSpecifier", theToTypeSpecifier), currentHashCode, theToTypeSpecifier);
        }
        {
            String theFunctionName = this.getFunctionName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "functionName", theFunctionName), currentHashCode, theFunctionName);
        }
        {
            String theFromType = this.getFromType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fromType", theFromType), currentHashCode, theFromType);
        }
        {
            String theToType = this.getToType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "toType", theToType), currentHashCode, theToType);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Null locator marks the root of the property path.
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // Builds the text in a fresh buffer through append, so the result holds only this object's
        // output.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start and end markers come from the strategy and bracket the fields written by
        // appendFields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            TypeSpecifier theFromTypeSpecifier = this.getFromTypeSpecifier();
            // Printed in propOrder order, elements before attributes, the same sequence equals and
            // hashCode use.
            strategy.appendField(locator, this, "fromTypeSpecifier", buffer, theFromTypeSpecifier);
        }
        {
            TypeSpecifier theToTypeSpecifier = this.getToTypeSpecifier();
            strategy.appendField(locator, this, "toTypeSpecifier", buffer, theToTypeSpecifier);
        }
        {
            String theFunctionName = this.getFunctionName();
            strategy.appendField(locator, this, "functionName", buffer, theFunctionName);
        }
        {
            String theFromType = this.getFromType();
            strategy.appendField(locator, this, "fromType", buffer, theFromType);
        }
        {
            String theToType = this.getToType();
            strategy.appendField(locator, this, "toType", buffer, theToType);
        }
        // Returns the caller's buffer, now extended, rather than a new one.
        return buffer;
    }

}
