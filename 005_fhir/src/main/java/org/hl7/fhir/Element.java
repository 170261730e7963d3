/*
 * Serves as a base holding an optional id, bound as an XML attribute, and a list of Extension
 * objects, with fluent with-methods and strategy-driven equals, hashCode and toString. The
 * extension list starts out null and is created by getExtension on first use. The comparison,
 * hashing and printing code reads the field directly and treats an empty list as null, so a list
 * that was created but never filled does not change any result. Subclasses call these methods
 * through super before handling their own fields.
 */
package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;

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
 * <p>Java class for Element complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Element", propOrder = {
    "extension"
})
public class Element
    implements Equals, HashCode, ToString
{

    // Marked as an XML attribute rather than a child element. Declared as java.lang.String so it
    // stays a plain Java string even if the package has a type of its own named String.
    @XmlAttribute(name = "id")
    protected java.lang.String id;
    // Not initialised here; with field-level JAXB access the unmarshaller writes this field
    // directly, so any code that reads it without going through the getter must allow for null.
    protected java.util.List<Extension> extension;

    public java.lang.String getId() {
        return id;
    }

    public void setId(java.lang.String value) {
        this.id = value;
    }

    // Creates the list on the first call and returns the live list, so additions through the
    // result change this object. There is no setter, so clearing or replacing the extensions has
    // to go through this list.
    public java.util.List<Extension> getExtension() {
        if (extension == null) {
            extension = new ArrayList<Extension>();
        }
        return this.extension;
    }

    public Element withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public Element withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public Element withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Checks type, then identity, then id, then extensions, and returns false at the first
    // difference. A subclass instance passes the instanceof test here, which is why subclasses run
    // their own type check before calling this.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Element)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final Element that = ((Element) object);
        {
            java.lang.String lhsId;
            lhsId = this.getId();
            java.lang.String rhsId;
            rhsId = that.getId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "id", lhsId), LocatorUtils.property(thatLocator, "id", rhsId), lhsId, rhsId)) {
                return false;
            }
        }
        {
            java.util.List<Extension> lhsExtension;
            // Maps an empty list to null on both sides, so an object whose getExtension was called
            // but never filled still equals one whose list was never created. The field is read
            // directly so that comparing does not create a list.
            lhsExtension = ((this.extension!= null)&&(!this.extension.isEmpty()))?this.getExtension():null;
            java.util.List<Extension> rhsExtension;
            rhsExtension = ((that.extension!= null)&&(!that.extension.isEmpty()))?that.getExtension():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "extension", lhsExtension), LocatorUtils.property(thatLocator, "extension", rhsExtension), lhsExtension, rhsExtension)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seed value 1. Each property is then folded in through the strategy in order, so moving
        // these blocks around changes the resulting hashes.
        int currentHashCode = 1;
        {
            java.lang.String theId;
            theId = this.getId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "id", theId), currentHashCode, theId);
        }
        {
            java.util.List<Extension> theExtension;
            theExtension = ((this.extension!= null)&&(!this.extension.isEmpty()))?this.getExtension():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "extension", theExtension), currentHashCode, theExtension);
        }
        return currentHashCode;
    }

    // Passes a null locator as the root; the property locators built in the four-argument method
    // hang off it.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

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

    // Prints id and then extension. Subclasses call this first, so these two fields lead their
    // output.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            java.lang.String theId;
            theId = this.getId();
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        {
            java.util.List<Extension> theExtension;
            theExtension = ((this.extension!= null)&&(!this.extension.isEmpty()))?this.getExtension():null;
            strategy.appendField(locator, this, "extension", buffer, theExtension);
        }
        return buffer;
    }

}
