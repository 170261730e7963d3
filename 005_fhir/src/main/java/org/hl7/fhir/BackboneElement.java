/*
 * Adds a list of modifier extensions to Element, created lazily on first access, and offers
 * chainable setters plus value-based equals, hashCode and toString. Those three each defer to
 * Element first and then treat a null list and an empty list as the same value. As a result, an
 * object whose list was only ever read through the getter still equals, hashes and prints like one
 * whose list was never touched.
 */
package org.hl7.fhir;

import java.util.ArrayList;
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
 * <p>Java class for BackboneElement complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BackboneElement", propOrder = {
    "modifierExtension"
})
public class BackboneElement
    extends Element
    implements Equals, HashCode, ToString
{

    // Stays null until getModifierExtension is first called, so any code reading the field
    // directly must handle null, as equals, hashCode and appendFields do.
    protected java.util.List<Extension> modifierExtension;

    // Creates an empty ArrayList on the first call and returns the live list itself; callers add
    // or remove entries by changing it, since there is no setter.
    public java.util.List<Extension> getModifierExtension() {
        if (modifierExtension == null) {
            modifierExtension = new ArrayList<Extension>();
        }
        return this.modifierExtension;
    }

    // Ignores a null array; otherwise appends each element in order after any existing entries,
    // keeping duplicates.
    public BackboneElement withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection after the existing entries; a null collection leaves the list
    // as it was.
    public BackboneElement withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns this typed as BackboneElement, so a chain can go on to withModifierExtension.
    public BackboneElement withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is skipped; each element is added to the inherited extension list in order.
    public BackboneElement withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public BackboneElement withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // instanceof rejects null and other types, identity returns early, and Element's fields are
    // compared before the modifier list.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof BackboneElement)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final BackboneElement that = ((BackboneElement) object);
        {
            java.util.List<Extension> lhsModifierExtension;
            // Reads the field instead of the getter so comparing never creates a list, and maps
            // empty to null; a list of size 0 and a never-set list both become null and compare
            // equal.
            lhsModifierExtension = ((this.modifierExtension!= null)&&(!this.modifierExtension.isEmpty()))?this.getModifierExtension():null;
            java.util.List<Extension> rhsModifierExtension;
            rhsModifierExtension = ((that.modifierExtension!= null)&&(!that.modifierExtension.isEmpty()))?that.getModifierExtension():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "modifierExtension", lhsModifierExtension), LocatorUtils.property(thatLocator, "modifierExtension", rhsModifierExtension), lhsModifierExtension, rhsModifierExtension)) {
                return false;
            }
        }
        return true;
    }

    // Compares with the shared JAXB strategy and no locator path.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Extension> theModifierExtension;
            // Uses the same empty-to-null mapping as equals, so objects that compare equal also
            // get equal hashes.
            theModifierExtension = ((this.modifierExtension!= null)&&(!this.modifierExtension.isEmpty()))?this.getModifierExtension():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "modifierExtension", theModifierExtension), currentHashCode, theModifierExtension);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in one fresh buffer through append with the shared JAXB strategy.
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

    // Inherited fields come first; modifierExtension is appended after them.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Extension> theModifierExtension;
            // An empty list prints the same as an absent one, and reading the field directly
            // avoids creating a list just to print it.
            theModifierExtension = ((this.modifierExtension!= null)&&(!this.modifierExtension.isEmpty()))?this.getModifierExtension():null;
            strategy.appendField(locator, this, "modifierExtension", buffer, theModifierExtension);
        }
        return buffer;
    }

}
