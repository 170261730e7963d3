/*
 * Binds the XML complex type Contract.Friendly: two optional content fields, an Attachment and a
 * Reference, serialized in that order after the BackboneElement fields. The two setters are
 * independent, so setting one leaves the other as it was. The with* methods set or append and
 * return this for chaining. equals, hashCode and toString first run the inherited BackboneElement
 * logic, then handle contentAttachment and then contentReference.
 */
package org.hl7.fhir;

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
 * <p>Java class for Contract.Friendly complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contract.Friendly", propOrder = {
    "contentAttachment",
    "contentReference"
})
public class ContractFriendly
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Null when not set; it is held alongside contentReference and changed only through its own
    // setter or with* method.
    protected Attachment contentAttachment;
    // Null when not set; assigning it does not clear contentAttachment.
    protected Reference contentReference;

    public Attachment getContentAttachment() {
        return contentAttachment;
    }

    public void setContentAttachment(Attachment value) {
        this.contentAttachment = value;
    }

    public Reference getContentReference() {
        return contentReference;
    }

    public void setContentReference(Reference value) {
        this.contentReference = value;
    }

    // Same effect as setContentAttachment but returns this; null clears the field.
    public ContractFriendly withContentAttachment(Attachment value) {
        setContentAttachment(value);
        return this;
    }

    // Same effect as setContentReference but returns this; null clears the field.
    public ContractFriendly withContentReference(Reference value) {
        setContentReference(value);
        return this;
    }

    public ContractFriendly withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends the extensions to getExtension's list in argument order. A null array is skipped,
    // and duplicates are kept.
    public ContractFriendly withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Without the null check, addAll would throw for a null collection.
    public ContractFriendly withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Adds to the modifier-extension list rather than to the extension list.
    public ContractFriendly withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ContractFriendly withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Compares in a fixed order: type (false for null), identity, the inherited fields through
    // super, contentAttachment, then contentReference. The first mismatch returns false, so later
    // fields are not compared.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ContractFriendly)) {
            return false;
        }
        if (this == object) {
            // The identity shortcut sits after the type test; a non-null object of this type
            // compared with itself passes the type test and then returns true here.
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContractFriendly that = ((ContractFriendly) object);
        {
            Attachment lhsContentAttachment;
            lhsContentAttachment = this.getContentAttachment();
            Attachment rhsContentAttachment;
            rhsContentAttachment = that.getContentAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contentAttachment", lhsContentAttachment), LocatorUtils.property(thatLocator, "contentAttachment", rhsContentAttachment), lhsContentAttachment, rhsContentAttachment)) {
                return false;
            }
        }
        {
            Reference lhsContentReference;
            lhsContentReference = this.getContentReference();
            Reference rhsContentReference;
            rhsContentReference = that.getContentReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contentReference", lhsContentReference), LocatorUtils.property(thatLocator, "contentReference", rhsContentReference), lhsContentReference, rhsContentReference)) {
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
        // Seeds from the BackboneElement hash and folds in contentAttachment and then
        // contentReference. Swapping that order would change the hash values, though equality
        // would stay the same.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Attachment theContentAttachment;
            theContentAttachment = this.getContentAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contentAttachment", theContentAttachment), currentHashCode, theContentAttachment);
        }
        {
            Reference theContentReference;
            theContentReference = this.getContentReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contentReference", theContentReference), currentHashCode, theContentReference);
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

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The inherited fields are written first, so both content fields appear after them,
        // attachment before reference.
        super.appendFields(locator, buffer, strategy);
        {
            Attachment theContentAttachment;
            theContentAttachment = this.getContentAttachment();
            strategy.appendField(locator, this, "contentAttachment", buffer, theContentAttachment);
        }
        {
            Reference theContentReference;
            theContentReference = this.getContentReference();
            strategy.appendField(locator, this, "contentReference", buffer, theContentReference);
        }
        return buffer;
    }

}
