/*
 * Abstract JAXB-bound base for type descriptions in a model info document. It holds the base type
 * either as a name attribute or as a nested type specifier element. @XmlSeeAlso names the concrete
 * subclasses so that a JAXB context built from this class also binds them and can pick the right
 * one from xsi:type when reading. equals, hashCode and appendFields cover only the two base
 * fields; TupleTypeInfo calls these versions first and then adds its own field. The with methods
 * return this typed as TypeInfo, so subclasses override them to keep their own type in a chain.
 */
package org.hl7.elm_modelinfo.r1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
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
 * Base of the type descriptions a model info lists. The base type is given by name or, for a type that a name
 * cannot express, by a type specifier. Instances in XML carry an xsi:type naming the subtype.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TypeInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "baseTypeSpecifier"
})
@XmlSeeAlso({
    // Naming the subclasses here adds them to any JAXB context built from TypeInfo, which lets an
    // unmarshaller map an xsi:type value back to the matching class.
    ClassInfo.class,
    SimpleTypeInfo.class,
    IntervalTypeInfo.class,
    ListTypeInfo.class,
    TupleTypeInfo.class,
    ChoiceTypeInfo.class
})
public abstract class TypeInfo
    implements Equals, HashCode, ToString
{

    // Stored as an XML attribute. Nothing here stops both this and baseTypeSpecifier from being
    // set; when both are set, both are written, compared and hashed.
    @XmlAttribute(name = "baseType")
    protected String baseType;
    // Written as a child element in the model info namespace; the specifier's concrete class is
    // kept through xsi:type.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier baseTypeSpecifier;

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String value) {
        this.baseType = value;
    }

    public TypeSpecifier getBaseTypeSpecifier() {
        return baseTypeSpecifier;
    }

    public void setBaseTypeSpecifier(TypeSpecifier value) {
        this.baseTypeSpecifier = value;
    }

    // Returns this typed as TypeInfo; subclasses such as TupleTypeInfo override it to return their
    // own type.
    public TypeInfo withBaseType(String value) {
        setBaseType(value);
        return this;
    }

    public TypeInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Accepts any TypeInfo, not only the same subclass; TupleTypeInfo applies its own narrower
        // type check before calling this.
        if (!(object instanceof TypeInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final TypeInfo that = ((TypeInfo) object);
        {
            String lhsBaseType = this.getBaseType();
            String rhsBaseType = that.getBaseType();
            // The strategy treats two null base types as equal, so two objects without a base type
            // pass this step.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "baseType", lhsBaseType), LocatorUtils.property(thatLocator, "baseType", rhsBaseType), lhsBaseType, rhsBaseType)) {
                return false;
            }
        }
        {
            TypeSpecifier lhsBaseTypeSpecifier = this.getBaseTypeSpecifier();
            TypeSpecifier rhsBaseTypeSpecifier = that.getBaseTypeSpecifier();
            // Specifiers are compared through the strategy, which passes the comparison on to the
            // specifier objects' own equality.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "baseTypeSpecifier", lhsBaseTypeSpecifier), LocatorUtils.property(thatLocator, "baseTypeSpecifier", rhsBaseTypeSpecifier), lhsBaseTypeSpecifier, rhsBaseTypeSpecifier)) {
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
        // Starts at 1 and folds in baseType and then baseTypeSpecifier, the same order equals
        // uses; TupleTypeInfo takes the result as the seed for its own field.
        int currentHashCode = 1;
        {
            String theBaseType = this.getBaseType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "baseType", theBaseType), currentHashCode, theBaseType);
        }
        {
            TypeSpecifier theBaseTypeSpecifier = this.getBaseTypeSpecifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "baseTypeSpecifier", theBaseTypeSpecifier), currentHashCode, theBaseTypeSpecifier);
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

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            // TupleTypeInfo calls this first from its own appendFields, so the base fields lead
            // its printed form.
            String theBaseType = this.getBaseType();
            strategy.appendField(locator, this, "baseType", buffer, theBaseType);
        }
        {
            TypeSpecifier theBaseTypeSpecifier = this.getBaseTypeSpecifier();
            strategy.appendField(locator, this, "baseTypeSpecifier", buffer, theBaseTypeSpecifier);
        }
        return buffer;
    }

}
