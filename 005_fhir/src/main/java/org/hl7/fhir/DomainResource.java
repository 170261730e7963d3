/*
 * Extends Resource with a narrative and three lists: contained resources, extensions and modifier
 * extensions. JAXB marshals these as elements in the propOrder sequence. Each list field stays
 * null until its getter first runs. From then on the getter returns the same live list, and the
 * with* methods append through it. equals, hashCode and toString read the list fields directly and
 * map both null and empty lists to null before calling the strategy. Whether a getter was ever
 * called therefore never affects the result. Resource state is handled before these four fields in
 * each case.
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
 * <p>Java class for DomainResource complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DomainResource", propOrder = {
    "text",
    "contained",
    "extension",
    "modifierExtension"
})
public class DomainResource
    extends Resource
    implements Equals, HashCode, ToString
{

    // Optional narrative; null when not set, and never created lazily.
    protected Narrative text;
    // Null until getContained runs. equals, hashCode and appendFields read the field directly so
    // that comparing or printing does not allocate it.
    protected java.util.List<ResourceContainer> contained;
    protected java.util.List<Extension> extension;
    protected java.util.List<Extension> modifierExtension;

    public Narrative getText() {
        return text;
    }

    public void setText(Narrative value) {
        this.text = value;
    }

    // Never returns null. The first call stores a new ArrayList, and later calls return that same
    // instance, so changes made to the returned list change this object.
    public java.util.List<ResourceContainer> getContained() {
        if (contained == null) {
            contained = new ArrayList<ResourceContainer>();
        }
        return this.contained;
    }

    // Same lazy pattern as getContained. This list is what the with*Extension methods append to.
    public java.util.List<Extension> getExtension() {
        if (extension == null) {
            extension = new ArrayList<Extension>();
        }
        return this.extension;
    }

    // Same lazy pattern, kept separate from the ordinary extension list.
    public java.util.List<Extension> getModifierExtension() {
        if (modifierExtension == null) {
            modifierExtension = new ArrayList<Extension>();
        }
        return this.modifierExtension;
    }

    public DomainResource withText(Narrative value) {
        setText(value);
        return this;
    }

    // A null array is ignored. Otherwise the elements are appended in order, with null entries
    // kept.
    public DomainResource withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise every element is appended after the existing ones
    // through addAll.
    public DomainResource withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    public DomainResource withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public DomainResource withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Appends to the modifier list only, never to the ordinary extension list. A null array adds
    // nothing.
    public DomainResource withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public DomainResource withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Chaining wrappers for properties stored by Resource's setters. The return type is narrowed
    // to DomainResource.
    public DomainResource withId(Id value) {
        setId(value);
        return this;
    }

    public DomainResource withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    public DomainResource withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    public DomainResource withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null or non-DomainResource argument fails here, before the identity check.
        if (!(object instanceof DomainResource)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Resource's fields must match before any of the four local fields is compared.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DomainResource that = ((DomainResource) object);
        {
            Narrative lhsText;
            lhsText = this.getText();
            Narrative rhsText;
            rhsText = that.getText();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        {
            java.util.List<ResourceContainer> lhsContained;
            // The field is read directly, so no list is created, and an empty list is treated as
            // null. Example: a fresh object (contained null) and one where getContained() was
            // called but nothing was added both yield null, so they compare equal here.
            lhsContained = ((this.contained!= null)&&(!this.contained.isEmpty()))?this.getContained():null;
            java.util.List<ResourceContainer> rhsContained;
            rhsContained = ((that.contained!= null)&&(!that.contained.isEmpty()))?that.getContained():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contained", lhsContained), LocatorUtils.property(thatLocator, "contained", rhsContained), lhsContained, rhsContained)) {
                return false;
            }
        }
        {
            java.util.List<Extension> lhsExtension;
            // Same null-for-empty rule as for contained, applied to extension.
            lhsExtension = ((this.extension!= null)&&(!this.extension.isEmpty()))?this.getExtension():null;
            java.util.List<Extension> rhsExtension;
            rhsExtension = ((that.extension!= null)&&(!that.extension.isEmpty()))?that.getExtension():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "extension", lhsExtension), LocatorUtils.property(thatLocator, "extension", rhsExtension), lhsExtension, rhsExtension)) {
                return false;
            }
        }
        {
            java.util.List<Extension> lhsModifierExtension;
            // Same rule for modifierExtension. The four fields are compared in propOrder order,
            // and the first mismatch returns false.
            lhsModifierExtension = ((this.modifierExtension!= null)&&(!this.modifierExtension.isEmpty()))?this.getModifierExtension():null;
            java.util.List<Extension> rhsModifierExtension;
            rhsModifierExtension = ((that.modifierExtension!= null)&&(!that.modifierExtension.isEmpty()))?that.getModifierExtension():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "modifierExtension", lhsModifierExtension), LocatorUtils.property(thatLocator, "modifierExtension", rhsModifierExtension), lhsModifierExtension, rhsModifierExtension)) {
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
        // Text, contained, extension and modifierExtension are folded in after Resource's hash.
        // They use the same order and the same null-for-empty mapping as equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Narrative theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        {
            java.util.List<ResourceContainer> theContained;
            // Without this mapping, calling getContained() on one of two equal objects would
            // change that object's hash but not its equality.
            theContained = ((this.contained!= null)&&(!this.contained.isEmpty()))?this.getContained():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contained", theContained), currentHashCode, theContained);
        }
        {
            java.util.List<Extension> theExtension;
            theExtension = ((this.extension!= null)&&(!this.extension.isEmpty()))?this.getExtension():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "extension", theExtension), currentHashCode, theExtension);
        }
        {
            java.util.List<Extension> theModifierExtension;
            theModifierExtension = ((this.modifierExtension!= null)&&(!this.modifierExtension.isEmpty()))?this.getModifierExtension():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "modifierExtension", theModifierExtension), currentHashCode, theModifierExtension);
        }
        return currentHashCode;
    }

    // Applies JAXBHashCodeStrategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through append into a new buffer with the JAXB text strategy.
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

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Resource's fields come first, then the four local fields in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            Narrative theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        {
            java.util.List<ResourceContainer> theContained;
            // An empty list prints the same as an absent one, because both are passed as null.
            theContained = ((this.contained!= null)&&(!this.contained.isEmpty()))?this.getContained():null;
            strategy.appendField(locator, this, "contained", buffer, theContained);
        }
        {
            java.util.List<Extension> theExtension;
            theExtension = ((this.extension!= null)&&(!this.extension.isEmpty()))?this.getExtension():null;
            strategy.appendField(locator, this, "extension", buffer, theExtension);
        }
        {
            java.util.List<Extension> theModifierExtension;
            theModifierExtension = ((this.modifierExtension!= null)&&(!this.modifierExtension.isEmpty()))?this.getModifierExtension():null;
            strategy.appendField(locator, this, "modifierExtension", buffer, theModifierExtension);
        }
        return buffer;
    }

}
