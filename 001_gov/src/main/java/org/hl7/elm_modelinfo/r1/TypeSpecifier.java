/*
 * Abstract JAXB-bound base for type specifiers; it declares no fields of its own. Its @XmlSeeAlso
 * names four concrete subclasses, so a JAXB context built from this class binds them and chooses
 * one from xsi:type. The equals, hashCode and toString methods here give a field-free starting
 * point. At this level every TypeSpecifier compares equal, hashes to 1 and prints only the
 * strategy's start and end markers.
 */
package org.hl7.elm_modelinfo.r1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 * Base of the type specifiers, which describe a type in place where a type name is not enough.
 * Instances in XML carry an xsi:type naming the subtype.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TypeSpecifier", namespace = "urn:hl7-org:elm-modelinfo:r1")
@XmlSeeAlso({
    // A new specifier subclass has to be listed here for JAXB contexts built from TypeSpecifier to
    // resolve it by xsi:type.
    NamedTypeSpecifier.class,
    ListTypeSpecifier.class,
    IntervalTypeSpecifier.class,
    ChoiceTypeSpecifier.class
})
public abstract class TypeSpecifier
    implements Equals, HashCode, ToString
{


    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // With no fields to check, any two TypeSpecifier objects reach the final true; fields of a
        // subclass are compared only if that subclass overrides this method.
        if (!(object instanceof TypeSpecifier)) {
            return false;
        }
        if (this == object) {
            return true;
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
        // The hash is a constant 1 because there are no fields to fold in; an overriding subclass
        // can use it as a seed.
        int currentHashCode = 1;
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
        // There is nothing to print, so append yields only the strategy's start and end markers
        // around an empty body.
        return buffer;
    }

}
