/*
 * Carries a contact's name and its ContactPoint list as a JAXB-bound element, with chainable
 * with-methods next to the ordinary accessors. The getter creates the telecom list lazily, and the
 * telecom and extension with-methods append to the existing list instead of replacing it.
 * Comparison, hashing and toString are built on jaxb2-commons strategies: each runs the inherited
 * Element logic first, then handles name and then telecom. An absent telecom list and an empty one
 * are treated alike everywhere, so objects that compare equal also hash equal.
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
 * <p>Java class for ModuleMetadata.Contact1 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleMetadata.Contact1", propOrder = {
    "name",
    "telecom"
})
public class ModuleMetadataContact1
    extends Element
    implements Equals, HashCode, ToString
{

    // With field-level access, JAXB binds these fields directly, writing name before telecom as
    // propOrder specifies.
    protected String name;
    // Remains null until getTelecom first runs, so direct reads of the field must allow for null.
    protected java.util.List<ContactPoint> telecom;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Hands back the backing list itself, so changes made through it change this object; calling
    // it once is enough to leave the field non-null.
    public java.util.List<ContactPoint> getTelecom() {
        if (telecom == null) {
            telecom = new ArrayList<ContactPoint>();
        }
        return this.telecom;
    }

    public ModuleMetadataContact1 withName(String value) {
        setName(value);
        return this;
    }

    // A null array does nothing, while null entries inside it are still added; each call adds to
    // what earlier calls put there.
    public ModuleMetadataContact1 withTelecom(ContactPoint... values) {
        if (values!= null) {
            for (ContactPoint value: values) {
                getTelecom().add(value);
            }
        }
        return this;
    }

    // Adds every element of the collection to the end of the list, and a null collection is
    // ignored.
    public ModuleMetadataContact1 withTelecom(Collection<ContactPoint> values) {
        if (values!= null) {
            getTelecom().addAll(values);
        }
        return this;
    }

    // Sets the inherited id and returns this for chaining.
    public ModuleMetadataContact1 withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list, ignoring only a null array.
    public ModuleMetadataContact1 withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ModuleMetadataContact1 withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Because the type test runs first, null and objects of other classes return false without
        // touching any field.
        if (!(object instanceof ModuleMetadataContact1)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // A difference in inherited fields returns false before name or telecom is examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ModuleMetadataContact1 that = ((ModuleMetadataContact1) object);
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            java.util.List<ContactPoint> lhsTelecom;
            // Calls getTelecom only for a non-empty field, so equality checks never create a list;
            // null and empty both become null.
            lhsTelecom = ((this.telecom!= null)&&(!this.telecom.isEmpty()))?this.getTelecom():null;
            java.util.List<ContactPoint> rhsTelecom;
            rhsTelecom = ((that.telecom!= null)&&(!that.telecom.isEmpty()))?that.getTelecom():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "telecom", lhsTelecom), LocatorUtils.property(thatLocator, "telecom", rhsTelecom), lhsTelecom, rhsTelecom)) {
                return false;
            }
        }
        return true;
    }

    // Null locators mean the result depends only on field values.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds with the inherited hash, then combines name and telecom in that fixed order, so
        // reordering would alter every hash.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            java.util.List<ContactPoint> theTelecom;
            // Matches the equals rule that an empty list counts as null, keeping equal objects'
            // hashes identical.
            theTelecom = ((this.telecom!= null)&&(!this.telecom.isEmpty()))?this.getTelecom():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "telecom", theTelecom), currentHashCode, theTelecom);
        }
        return currentHashCode;
    }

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

    // Places the fields between the strategy's opening and closing output for this object.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Writes the inherited fields before name and telecom.
        super.appendFields(locator, buffer, strategy);
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            java.util.List<ContactPoint> theTelecom;
            // An empty list is printed exactly as an absent one.
            theTelecom = ((this.telecom!= null)&&(!this.telecom.isEmpty()))?this.getTelecom():null;
            strategy.appendField(locator, this, "telecom", buffer, theTelecom);
        }
        return buffer;
    }

}
