/*
 * Describes a named type that carries a namespace, a name and a target, all bound as XML
 * attributes on top of the inherited TypeInfo content. JAXB reads and writes the three fields
 * directly. Callers use the getters and setters, or the with* builders that return this, including
 * covariant overrides of the two base-type builders. Equality, hashing and text output each call
 * the TypeInfo version first, then handle namespace, name and target in that order. Using one
 * order everywhere means equal objects always produce equal hashes.
 */
package org.hl7.elm_modelinfo.r1;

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
 * A named type with no elements of its own, such as a primitive.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SimpleTypeInfo", namespace = "urn:hl7-org:elm-modelinfo:r1")
public class SimpleTypeInfo
    extends TypeInfo
    implements Equals, HashCode, ToString
{

    /**
     * Each of the three fields maps to a same-named XML attribute, and each can be null when its
     * attribute is absent.
     */
    @XmlAttribute(name = "namespace")
    protected String namespace;
    @XmlAttribute(name = "name")
    protected String name;
    /**
     * Held as an opaque string; nothing here reads or checks its contents, so it matters only to
     * equality, hashing and output.
     */
    @XmlAttribute(name = "target")
    protected String target;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String value) {
        this.namespace = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        this.target = value;
    }

    /**
     * Setting and returning this lets a description be built in one expression, e.g. new
     * SimpleTypeInfo().withNamespace("NS").withName("T").withBaseType("B").
     */
    public SimpleTypeInfo withNamespace(String value) {
        setNamespace(value);
        return this;
    }

    public SimpleTypeInfo withName(String value) {
        setName(value);
        return this;
    }

    public SimpleTypeInfo withTarget(String value) {
        setTarget(value);
        return this;
    }

    // Overridden so that chaining on a SimpleTypeInfo keeps the SimpleTypeInfo type.
    @Override
    public SimpleTypeInfo withBaseType(String value) {
        setBaseType(value);
        return this;
    }

    /**
     * Overridden like withBaseType, so a chain through the base type specifier still returns a
     * SimpleTypeInfo.
     */
    @Override
    public SimpleTypeInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    /**
     * Runs the type check before the cast, so null or another class returns false, and returns
     * true at once for the same instance. The TypeInfo fields must match before namespace, name
     * and target are compared.
     */
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SimpleTypeInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SimpleTypeInfo that = ((SimpleTypeInfo) object);
        {
            String lhsNamespace = this.getNamespace();
            String rhsNamespace = that.getNamespace();
            // Properties are compared one at a time behind named locators, and the first
            // difference returns false. So if the namespaces differ, name and target are never
            // compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "namespace", lhsNamespace), LocatorUtils.property(thatLocator, "namespace", rhsNamespace), lhsNamespace, rhsNamespace)) {
                return false;
            }
        }
        {
            String lhsName = this.getName();
            String rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            String lhsTarget = this.getTarget();
            String rhsTarget = that.getTarget();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "target", lhsTarget), LocatorUtils.property(thatLocator, "target", rhsTarget), lhsTarget, rhsTarget)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Forwards to the locator form with null locators and the shared JAXB strategy, so both
     * equality paths agree.
     */
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    /**
     * Seeds with the TypeInfo hash and folds in namespace, name and target, the same fields equals
     * compares.
     */
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theNamespace = this.getNamespace();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "namespace", theNamespace), currentHashCode, theNamespace);
        }
        {
            String theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theTarget = this.getTarget();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "target", theTarget), currentHashCode, theTarget);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    /**
     * Builds the text in a new buffer through append, which adds the strategy's start and end
     * markers.
     */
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

    /**
     * Inherited fields are written first, then namespace, name and target in that order.
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String theNamespace = this.getNamespace();
            strategy.appendField(locator, this, "namespace", buffer, theNamespace);
        }
        {
            String theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theTarget = this.getTarget();
            strategy.appendField(locator, this, "target", buffer, theTarget);
        }
        return buffer;
    }

}
