/*
 * Describes one named member of a tuple type for JAXB XML binding: the name and the type name are
 * XML attributes, and a nested type specifier is a child element. Getters and setters hold the
 * three values, and each with method sets one and returns this so descriptions can be built in one
 * chain. equals, hashCode and toString each visit typeSpecifier, name and type in that order
 * through a jaxb2-commons strategy. The public no-argument forms pick the default JAXB strategies
 * and pass null locators. No value is checked, so any of the three may be null.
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
 * One element of a tuple type: its name and its type, given by name or by a type specifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TupleTypeInfoElement", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "typeSpecifier"
})
public class TupleTypeInfoElement
    implements Equals, HashCode, ToString
{

    // Written as a child element in the model info namespace, unlike name and type, which become
    // attributes; the specifier's concrete subclass travels as xsi:type.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier typeSpecifier;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "type")
    protected String type;

    public TypeSpecifier getTypeSpecifier() {
        return typeSpecifier;
    }

    public void setTypeSpecifier(TypeSpecifier value) {
        this.typeSpecifier = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    // Each with method delegates to its setter, so an override of a setter in a subclass also
    // applies when chaining.
    public TupleTypeInfoElement withTypeSpecifier(TypeSpecifier value) {
        setTypeSpecifier(value);
        return this;
    }

    public TupleTypeInfoElement withName(String value) {
        setName(value);
        return this;
    }

    public TupleTypeInfoElement withType(String value) {
        setType(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes before the identity test, so null and objects of unrelated classes
        // return false without touching any field.
        if (!(object instanceof TupleTypeInfoElement)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final TupleTypeInfoElement that = ((TupleTypeInfoElement) object);
        {
            // The strategy treats two null specifiers as equal; a mismatch here returns false
            // before name and type are looked at.
            TypeSpecifier lhsTypeSpecifier = this.getTypeSpecifier();
            TypeSpecifier rhsTypeSpecifier = that.getTypeSpecifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "typeSpecifier", lhsTypeSpecifier), LocatorUtils.property(thatLocator, "typeSpecifier", rhsTypeSpecifier), lhsTypeSpecifier, rhsTypeSpecifier)) {
                return false;
            }
        }
        {
            String lhsName = this.getName();
            String rhsName = that.getName();
            // Names are compared by value through the strategy, so two separately built strings
            // with the same characters match.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            String lhsType = this.getType();
            String rhsType = that.getType();
            // The type name is the last check; reaching the return below means all three values
            // matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // With no superclass state to include, the hash starts at 1 and folds in the three values
        // in the same order that equals compares them.
        int currentHashCode = 1;
        {
            TypeSpecifier theTypeSpecifier = this.getTypeSpecifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "typeSpecifier", theTypeSpecifier), currentHashCode, theTypeSpecifier);
        }
        {
            String theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append wraps appendFields between the strategy's start and end markers, so a subclass
        // that overrides appendFields changes only the printed body.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            // Fields are printed in the order typeSpecifier, name, type, matching the comparison
            // order; null values are handed to the strategy as null.
            TypeSpecifier theTypeSpecifier = this.getTypeSpecifier();
            strategy.appendField(locator, this, "typeSpecifier", buffer, theTypeSpecifier);
        }
        {
            String theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        return buffer;
    }

}
