/*
 * Gives ProfileInfo all of ClassInfo's content and adds no fields of its own. Every with* builder
 * is overridden so chained calls keep ProfileInfo as the static type; most call the matching
 * setter, but the element builders delegate to super.withElement. The equality, hash and text
 * methods only tighten the type check or re-wrap the ClassInfo results.
 */
package org.hl7.elm_modelinfo.r1;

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
 * A class that constrains another class of the model; it has the same content as a class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileInfo", namespace = "urn:hl7-org:elm-modelinfo:r1")
public class ProfileInfo
    extends ClassInfo
    implements Equals, HashCode, ToString
{


    // Overridden so that chaining on a ProfileInfo keeps the ProfileInfo type.
    @Override
    public ProfileInfo withBaseType(String value) {
        setBaseType(value);
        return this;
    }

    @Override
    public ProfileInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    /**
     * Calls the inherited withElement and returns this, so elements are added by the ClassInfo
     * logic and the chain keeps its ProfileInfo type.
     */
    @Override
    public ProfileInfo withElement(ClassInfoElement... values) {
        super.withElement(values);
        return this;
    }

    /**
     * Collection form of the element builder, which also delegates to ClassInfo and returns this.
     */
    @Override
    public ProfileInfo withElement(Collection<ClassInfoElement> values) {
        super.withElement(values);
        return this;
    }

    @Override
    public ProfileInfo withNamespace(String value) {
        setNamespace(value);
        return this;
    }

    @Override
    public ProfileInfo withName(String value) {
        setName(value);
        return this;
    }

    @Override
    public ProfileInfo withIdentifier(String value) {
        setIdentifier(value);
        return this;
    }

    @Override
    public ProfileInfo withLabel(String value) {
        setLabel(value);
        return this;
    }

    /**
     * Like the other overrides here, it calls the inherited setter, so the value lands in
     * ClassInfo's field.
     */
    @Override
    public ProfileInfo withTarget(String value) {
        setTarget(value);
        return this;
    }

    @Override
    public ProfileInfo withRetrievable(Boolean value) {
        setRetrievable(value);
        return this;
    }

    @Override
    public ProfileInfo withPrimaryCodePath(String value) {
        setPrimaryCodePath(value);
        return this;
    }

    /**
     * The instanceof test sets the only rule added here: the other object must be a ProfileInfo.
     * All field comparison is left to ClassInfo, since this class has no fields to add.
     */
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ProfileInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        return true;
    }

    /**
     * Supplies null locators and the shared JAXB strategy to the locator form above.
     */
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    /**
     * Returns the ClassInfo hash unchanged, so a ProfileInfo hashes the same as a ClassInfo with
     * identical field values.
     */
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    /**
     * Starts with an empty buffer and renders it through append with the JAXB text strategy.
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
     * Appends only the inherited fields, as there is nothing of its own to write.
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        return buffer;
    }

}
