/*
 * Holds one element of a class as a JAXB-bound value. It has a nested typeSpecifier child element
 * and the name, type, target, prohibited and oneBased XML attributes, all read and written
 * straight through the fields. Getters and setters give plain field access. Each with method calls
 * its setter and returns the same object, so building an instance can be one chained expression.
 * Equality, hashing and text output walk the six fields in one fixed order and hand each one, with
 * a locator naming the property, to a jaxb2-commons strategy. The no-argument equals, hashCode and
 * toString pick the default JAXB strategy and a null root locator.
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
 * One element of a class: its name and its type, given by name or by a type specifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassInfoElement", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "typeSpecifier"
})
public class ClassInfoElement
    implements Equals, HashCode, ToString
{

    // Bound as a child element in the modelinfo namespace and the only entry in propOrder, so
    // every other field appears only as an attribute. Nothing here keeps it consistent with the
    // type attribute: both may be set, or neither, and each is compared on its own.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected TypeSpecifier typeSpecifier;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "type")
    protected String type;
    // Stored, compared, hashed and printed like the other attributes; no code in this class reads
    // its value.
    @XmlAttribute(name = "target")
    protected String target;
    // Boxed Boolean, so an element without this attribute leaves it null rather than false.
    // Unboxing the result of isProhibited() without a null check throws a NullPointerException.
    @XmlAttribute(name = "prohibited")
    protected Boolean prohibited;
    // Also a nullable Boolean: null, true and false are three distinct values for equals and
    // hashCode.
    @XmlAttribute(name = "oneBased")
    protected Boolean oneBased;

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

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        this.target = value;
    }

    // Returns the field exactly as stored, which may be null.
    public Boolean isProhibited() {
        return prohibited;
    }

    public void setProhibited(Boolean value) {
        this.prohibited = value;
    }

    public Boolean isOneBased() {
        return oneBased;
    }

    public void setOneBased(Boolean value) {
        this.oneBased = value;
    }

    // Mutates this instance and returns it, not a copy. For example, new
    // ClassInfoElement().withName("a").withType("b") yields one object with both attributes set.
    public ClassInfoElement withTypeSpecifier(TypeSpecifier value) {
        setTypeSpecifier(value);
        return this;
    }

    public ClassInfoElement withName(String value) {
        setName(value);
        return this;
    }

    public ClassInfoElement withType(String value) {
        setType(value);
        return this;
    }

    public ClassInfoElement withTarget(String value) {
        setTarget(value);
        return this;
    }

    public ClassInfoElement withProhibited(Boolean value) {
        setProhibited(value);
        return this;
    }

    public ClassInfoElement withOneBased(Boolean value) {
        setOneBased(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Runs before the identity test; a null argument fails instanceof, so this method returns
        // false for null without touching any field.
        if (!(object instanceof ClassInfoElement)) {
            return false;
        }
        // Same instance, so the field-by-field walk is skipped.
        if (this == object) {
            return true;
        }
        final ClassInfoElement that = ((ClassInfoElement) object);
        {
            // Fields are compared in declaration order and the first mismatch returns false. Each
            // locator records the property name and value so the strategy can report where two
            // objects differ.
            TypeSpecifier lhsTypeSpecifier = this.getTypeSpecifier();
            TypeSpecifier rhsTypeSpecifier = that.getTypeSpecifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "typeSpecifier", lhsTypeSpecifier), LocatorUtils.property(thatLocator, "typeSpecifier", rhsTypeSpecifier), lhsTypeSpecifier, rhsTypeSpecifier)) {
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
            // For example, two elements both named "x" whose type attributes are "A" and null pass
            // the two checks above, and the strategy then compares "A" with null at this property.
            String lhsType = this.getType();
            String rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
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
        {
            Boolean lhsProhibited = this.isProhibited();
            Boolean rhsProhibited = that.isProhibited();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prohibited", lhsProhibited), LocatorUtils.property(thatLocator, "prohibited", rhsProhibited), lhsProhibited, rhsProhibited)) {
                return false;
            }
        }
        {
            Boolean lhsOneBased = this.isOneBased();
            Boolean rhsOneBased = that.isOneBased();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "oneBased", lhsOneBased), LocatorUtils.property(thatLocator, "oneBased", rhsOneBased), lhsOneBased, rhsOneBased)) {
                return false;
            }
        }
        // Reached only when all six properties matched under the given strategy.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Supplies the default JAXB strategy and null locators, which act as the root of the
        // property path.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts at 1 and passes the running value into each field's strategy call, so the result
        // depends on field order as well as on values. It covers the same six fields as equals, so
        // equal objects produce equal hashes.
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
        {
            String theTarget = this.getTarget();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "target", theTarget), currentHashCode, theTarget);
        }
        {
            Boolean theProhibited = this.isProhibited();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prohibited", theProhibited), currentHashCode, theProhibited);
        }
        {
            Boolean theOneBased = this.isOneBased();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "oneBased", theOneBased), currentHashCode, theOneBased);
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
        // appendStart and appendEnd wrap the field output. appendFields is a separate overridable
        // step, so a subclass calling super.appendFields would print these fields inside the same
        // wrapper.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            TypeSpecifier theTypeSpecifier = this.getTypeSpecifier();
            // Fields are appended in the same order that equals and hashCode visit them; null
            // values go to the strategy as they are.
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
        {
            String theTarget = this.getTarget();
            strategy.appendField(locator, this, "target", buffer, theTarget);
        }
        {
            Boolean theProhibited = this.isProhibited();
            strategy.appendField(locator, this, "prohibited", buffer, theProhibited);
        }
        {
            Boolean theOneBased = this.isOneBased();
            strategy.appendField(locator, this, "oneBased", buffer, theOneBased);
        }
        // Returns the buffer it was given, now extended, so append can return it directly.
        return buffer;
    }

}
