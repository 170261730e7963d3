/*
 * Models a contributor entry as a JAXB-bound element with a type, a name and a list of contacts,
 * written out in that order as set by propOrder. Values come in through plain setters, through
 * chaining with-methods that return this, or through the live list from getContact. equals,
 * hashCode and toString all defer to a jaxb2-commons strategy and handle the inherited state
 * first. They also read the contact field directly, so a missing list and an empty one count as
 * the same value.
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
 * <p>Java class for ModuleMetadata.Contributor complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleMetadata.Contributor", propOrder = {
    "type",
    "name",
    "contact"
})
public class ModuleMetadataContributor
    extends Element
    implements Equals, HashCode, ToString
{

    protected ModuleMetadataContributorType type;
    protected String name;
    // Stays null until getContact or a withContact call creates it. With field access, JAXB fills
    // this field directly during unmarshalling rather than calling the getter.
    protected java.util.List<ModuleMetadataContact1> contact;

    public ModuleMetadataContributorType getType() {
        return type;
    }

    public void setType(ModuleMetadataContributorType value) {
        this.type = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // There is no setter for contact. Callers change the contacts by mutating the returned list,
    // which is the object's own list, so adds and removes show up at once in equals, hashCode and
    // output.
    public java.util.List<ModuleMetadataContact1> getContact() {
        if (contact == null) {
            contact = new ArrayList<ModuleMetadataContact1>();
        }
        return this.contact;
    }

    // Each with-method calls the matching setter or getter and returns this, so calls can be
    // chained, for example new ModuleMetadataContributor().withName(n).withType(t).
    public ModuleMetadataContributor withType(ModuleMetadataContributorType value) {
        setType(value);
        return this;
    }

    public ModuleMetadataContributor withName(String value) {
        setName(value);
        return this;
    }

    // A null array is ignored and leaves the list untouched. Null elements inside a non-null array
    // are still added one by one, and repeated calls append rather than replace.
    public ModuleMetadataContributor withContact(ModuleMetadataContact1... values) {
        if (values!= null) {
            for (ModuleMetadataContact1 value: values) {
                getContact().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection through addAll. A null collection is skipped, but calling this
    // creates the contact list even when the collection passed in is empty.
    public ModuleMetadataContributor withContact(Collection<ModuleMetadataContact1> values) {
        if (values!= null) {
            getContact().addAll(values);
        }
        return this;
    }

    // The id and extension data live in the inherited Element state. These wrappers only add
    // chaining and return this typed as the subclass.
    public ModuleMetadataContributor withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ModuleMetadataContributor withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ModuleMetadataContributor withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test runs first, so null or a foreign type returns false before any cast. The
    // identity check then short-circuits, and the inherited fields are compared before type, name
    // and contact, in that order.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ModuleMetadataContributor)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ModuleMetadataContributor that = ((ModuleMetadataContributor) object);
        {
            ModuleMetadataContributorType lhsType;
            lhsType = this.getType();
            ModuleMetadataContributorType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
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
            java.util.List<ModuleMetadataContact1> lhsContact;
            // The field is read directly, so equals never creates the list. If one object was
            // never touched (contact null) and another only called getContact() (empty list), both
            // sides become null here and the objects compare equal.
            lhsContact = ((this.contact!= null)&&(!this.contact.isEmpty()))?this.getContact():null;
            java.util.List<ModuleMetadataContact1> rhsContact;
            rhsContact = ((that.contact!= null)&&(!that.contact.isEmpty()))?that.getContact():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contact", lhsContact), LocatorUtils.property(thatLocator, "contact", rhsContact), lhsContact, rhsContact)) {
                return false;
            }
        }
        return true;
    }

    // Passes null locators because the locators only label property paths for the strategy. The
    // comparison result comes from the shared JAXB strategy.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in type, then name, then contact, each step taking
    // the running value. Reordering these blocks changes every hash produced.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            ModuleMetadataContributorType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            java.util.List<ModuleMetadataContact1> theContact;
            // Uses the same null-for-empty rule as equals, so the two objects in that example also
            // hash alike and stay consistent for hash-based collections.
            theContact = ((this.contact!= null)&&(!this.contact.isEmpty()))?this.getContact():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contact", theContact), currentHashCode, theContact);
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

    // Wraps the field text between the strategy's start and end markers and returns the same
    // buffer that was passed in, so nested objects can write into one builder.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Writes the inherited fields before type, name and contact. The empty-list rule below
        // keeps an untouched list and an empty one printing the same.
        super.appendFields(locator, buffer, strategy);
        {
            ModuleMetadataContributorType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            java.util.List<ModuleMetadataContact1> theContact;
            theContact = ((this.contact!= null)&&(!this.contact.isEmpty()))?this.getContact():null;
            strategy.appendField(locator, this, "contact", buffer, theContact);
        }
        return buffer;
    }

}
