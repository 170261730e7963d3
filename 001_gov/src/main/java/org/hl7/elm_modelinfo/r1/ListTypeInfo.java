/*
 * Holds a list type's description for JAXB binding in the elm-modelinfo namespace. On top of the
 * inherited TypeInfo data it stores an element type, which can come as a nested specifier element,
 * as a plain elementType attribute, or as both. Field access means JAXB reads and writes the two
 * fields directly, while the getters, setters and chaining with* methods give Java code the same
 * state. Equality, hashing and text output each run the superclass step first and then visit
 * elementTypeSpecifier and elementType in that order, which keeps the three in step.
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
 * A list type over the given element type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListTypeInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "elementTypeSpecifier"
})
public class ListTypeInfo
    extends TypeInfo
    implements Equals, HashCode, ToString
{

    // Written as a child element and listed alone in propOrder, so it is the one element this
    // subclass adds to the XML content.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier elementTypeSpecifier;
    // Attribute form of the element type. It is stored apart from elementTypeSpecifier and nothing
    // here keeps the two in agreement, so equals and hashCode treat each as its own property.
    @XmlAttribute(name = "elementType")
    protected String elementType;

    public TypeSpecifier getElementTypeSpecifier() {
        return elementTypeSpecifier;
    }

    public void setElementTypeSpecifier(TypeSpecifier value) {
        this.elementTypeSpecifier = value;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String value) {
        this.elementType = value;
    }

    // Sets the field and returns this, so building calls can chain, for example new
    // ListTypeInfo().withElementType("A").withBaseType("B").
    public ListTypeInfo withElementTypeSpecifier(TypeSpecifier value) {
        setElementTypeSpecifier(value);
        return this;
    }

    public ListTypeInfo withElementType(String value) {
        setElementType(value);
        return this;
    }

    // Overridden so that chaining on a ListTypeInfo keeps the ListTypeInfo type.
    @Override
    public ListTypeInfo withBaseType(String value) {
        setBaseType(value);
        return this;
    }

    // Same covariant return as withBaseType, so a chain through the base type specifier still
    // yields a ListTypeInfo.
    @Override
    public ListTypeInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    // The instanceof test runs before the cast, so null or a foreign type returns false at once.
    // Identity then short-cuts, and super.equals must pass before the two list fields are
    // compared.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ListTypeInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ListTypeInfo that = ((ListTypeInfo) object);
        {
            TypeSpecifier lhsElementTypeSpecifier = this.getElementTypeSpecifier();
            TypeSpecifier rhsElementTypeSpecifier = that.getElementTypeSpecifier();
            // Each value is wrapped in a locator named after its property, so the strategy can
            // report where a mismatch occurred. The first mismatch returns false without checking
            // the rest.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "elementTypeSpecifier", lhsElementTypeSpecifier), LocatorUtils.property(thatLocator, "elementTypeSpecifier", rhsElementTypeSpecifier), lhsElementTypeSpecifier, rhsElementTypeSpecifier)) {
                return false;
            }
        }
        {
            String lhsElementType = this.getElementType();
            String rhsElementType = that.getElementType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "elementType", lhsElementType), LocatorUtils.property(thatLocator, "elementType", rhsElementType), lhsElementType, rhsElementType)) {
                return false;
            }
        }
        return true;
    }

    // Delegates with null locators and the shared JAXB strategy, so plain equals and the locator
    // form agree.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in the same two fields that equals compares, so
    // objects that are equal hash alike.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            TypeSpecifier theElementTypeSpecifier = this.getElementTypeSpecifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "elementTypeSpecifier", theElementTypeSpecifier), currentHashCode, theElementTypeSpecifier);
        }
        {
            String theElementType = this.getElementType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "elementType", theElementType), currentHashCode, theElementType);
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

    // Inherited fields are written first, then this class's two, so the text runs from superclass
    // fields down.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            TypeSpecifier theElementTypeSpecifier = this.getElementTypeSpecifier();
            strategy.appendField(locator, this, "elementTypeSpecifier", buffer, theElementTypeSpecifier);
        }
        {
            String theElementType = this.getElementType();
            strategy.appendField(locator, this, "elementType", buffer, theElementType);
        }
        return buffer;
    }

}
