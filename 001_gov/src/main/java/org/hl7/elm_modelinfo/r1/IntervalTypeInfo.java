/*
 * Extends TypeInfo with an interval's point type, which can be given as a nested
 * pointTypeSpecifier element, a pointType attribute, or both. Every equality, hashing and text
 * method first calls the TypeInfo version and then handles the two point-type fields, so inherited
 * state is compared, hashed and printed before them. withBaseType and withBaseTypeSpecifier are
 * overridden to narrow their return type, so a chain on an IntervalTypeInfo can go on to the with
 * methods declared here.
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
 * An interval type over the given point type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntervalTypeInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "pointTypeSpecifier"
})
public class IntervalTypeInfo
    extends TypeInfo
    implements Equals, HashCode, ToString
{

    // The only child element this subclass adds; it is typed as the general TypeSpecifier, so any
    // specifier subtype can be nested here.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier pointTypeSpecifier;
    // Attribute form of the point type; it is stored independently of pointTypeSpecifier, and both
    // may be set.
    @XmlAttribute(name = "pointType")
    protected String pointType;

    public TypeSpecifier getPointTypeSpecifier() {
        return pointTypeSpecifier;
    }

    public void setPointTypeSpecifier(TypeSpecifier value) {
        this.pointTypeSpecifier = value;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String value) {
        this.pointType = value;
    }

    public IntervalTypeInfo withPointTypeSpecifier(TypeSpecifier value) {
        setPointTypeSpecifier(value);
        return this;
    }

    public IntervalTypeInfo withPointType(String value) {
        setPointType(value);
        return this;
    }

    // Overridden so that chaining on a IntervalTypeInfo keeps the IntervalTypeInfo type.
    @Override
    public IntervalTypeInfo withBaseType(String value) {
        // Delegates to the inherited setter; only the declared return type differs from the
        // TypeInfo method.
        setBaseType(value);
        return this;
    }

    @Override
    public IntervalTypeInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument or any other class fails instanceof and returns false, before the
        // superclass is consulted.
        if (!(object instanceof IntervalTypeInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The TypeInfo comparison runs first, so a mismatch in inherited state returns false
        // without reading the point-type fields.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final IntervalTypeInfo that = ((IntervalTypeInfo) object);
        {
            TypeSpecifier lhsPointTypeSpecifier = this.getPointTypeSpecifier();
            TypeSpecifier rhsPointTypeSpecifier = that.getPointTypeSpecifier();
            // The strategy receives the nested specifier objects, so the comparison descends into
            // them. For example, two intervals whose specifiers differ only in a nested name
            // return false here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "pointTypeSpecifier", lhsPointTypeSpecifier), LocatorUtils.property(thatLocator, "pointTypeSpecifier", rhsPointTypeSpecifier), lhsPointTypeSpecifier, rhsPointTypeSpecifier)) {
                return false;
            }
        }
        {
            String lhsPointType = this.getPointType();
            String rhsPointType = that.getPointType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "pointType", lhsPointType), LocatorUtils.property(thatLocator, "pointType", rhsPointType), lhsPointType, rhsPointType)) {
                return false;
            }
        }
        // Reached only when the inherited fields and both point-type fields all matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running hash with TypeInfo's result instead of 1, so inherited fields are
        // folded in before the two point-type fields, matching what equals compares.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            TypeSpecifier thePointTypeSpecifier = this.getPointTypeSpecifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "pointTypeSpecifier", thePointTypeSpecifier), currentHashCode, thePointTypeSpecifier);
        }
        {
            String thePointType = this.getPointType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "pointType", thePointType), currentHashCode, thePointType);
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
        // Calls this class's appendFields, which prints TypeInfo's fields through super before its
        // own, all inside one start and end pair.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, into the same buffer and without a separate start or
        // end marker.
        super.appendFields(locator, buffer, strategy);
        {
            TypeSpecifier thePointTypeSpecifier = this.getPointTypeSpecifier();
            strategy.appendField(locator, this, "pointTypeSpecifier", buffer, thePointTypeSpecifier);
        }
        {
            String thePointType = this.getPointType();
            strategy.appendField(locator, this, "pointType", buffer, thePointType);
        }
        // Returns the caller's buffer, now extended with inherited and point-type fields.
        return buffer;
    }

}
