/*
 * Holds a binding's strength, description and a value set given either as a Uri or as a Reference,
 * as a JAXB-bound object. Its fields are read and written directly, in the order strength,
 * description, valueSetUri, valueSetReference. Fluent with-methods set one value and return the
 * same instance. Equality, hashing and text output all begin with the inherited Element state and
 * then walk these four fields in declaration order through a caller-supplied strategy. The plain
 * equals, hashCode and toString fill in the shared JAXB strategies and null locators.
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
 * <p>Java class for ElementDefinition.Binding complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition.Binding", propOrder = {
    "strength",
    "description",
    "valueSetUri",
    "valueSetReference"
})
public class ElementDefinitionBinding
    extends Element
    implements Equals, HashCode, ToString
{

    // Under field access JAXB reads and writes this field directly, and a null is omitted from the
    // output.
    protected BindingStrength strength;
    protected String description;
    // No check ties valueSetUri to valueSetReference: both, one or neither may be set, and each is
    // compared, hashed and printed on its own.
    protected Uri valueSetUri;
    protected Reference valueSetReference;

    public BindingStrength getStrength() {
        return strength;
    }

    public void setStrength(BindingStrength value) {
        this.strength = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Uri getValueSetUri() {
        return valueSetUri;
    }

    public void setValueSetUri(Uri value) {
        this.valueSetUri = value;
    }

    public Reference getValueSetReference() {
        return valueSetReference;
    }

    public void setValueSetReference(Reference value) {
        this.valueSetReference = value;
    }

    // Example: new ElementDefinitionBinding().withStrength(s).withDescription("d") sets both
    // fields on one object and returns it, leaving the value set fields null.
    public ElementDefinitionBinding withStrength(BindingStrength value) {
        setStrength(value);
        return this;
    }

    public ElementDefinitionBinding withDescription(String value) {
        setDescription(value);
        return this;
    }

    public ElementDefinitionBinding withValueSetUri(Uri value) {
        setValueSetUri(value);
        return this;
    }

    public ElementDefinitionBinding withValueSetReference(Reference value) {
        setValueSetReference(value);
        return this;
    }

    // Delegates to the inherited setId and returns this object typed as ElementDefinitionBinding,
    // so the chain can go on to binding-specific with-methods.
    public ElementDefinitionBinding withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds each given extension to the end of the inherited list, so earlier extensions are kept.
    // A null array adds nothing, while null entries in a non-null array are added unchanged.
    public ElementDefinitionBinding withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Behaves the same way for a collection: it appends the whole collection and skips a null one.
    public ElementDefinitionBinding withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The type test comes first, so a null argument or an unrelated type returns false without
    // casting. A reference to itself returns true at once. Otherwise the inherited state is
    // compared, then strength, description, valueSetUri and valueSetReference in turn, returning
    // false at the first difference. Example: equal strengths but descriptions "a" and null fail
    // at the description step, so neither value set field is examined.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ElementDefinitionBinding)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ElementDefinitionBinding that = ((ElementDefinitionBinding) object);
        {
            BindingStrength lhsStrength;
            lhsStrength = this.getStrength();
            BindingStrength rhsStrength;
            rhsStrength = that.getStrength();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "strength", lhsStrength), LocatorUtils.property(thatLocator, "strength", rhsStrength), lhsStrength, rhsStrength)) {
                return false;
            }
        }
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "description", lhsDescription), LocatorUtils.property(thatLocator, "description", rhsDescription), lhsDescription, rhsDescription)) {
                return false;
            }
        }
        {
            Uri lhsValueSetUri;
            lhsValueSetUri = this.getValueSetUri();
            Uri rhsValueSetUri;
            rhsValueSetUri = that.getValueSetUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueSetUri", lhsValueSetUri), LocatorUtils.property(thatLocator, "valueSetUri", rhsValueSetUri), lhsValueSetUri, rhsValueSetUri)) {
                return false;
            }
        }
        {
            Reference lhsValueSetReference;
            lhsValueSetReference = this.getValueSetReference();
            Reference rhsValueSetReference;
            rhsValueSetReference = that.getValueSetReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueSetReference", lhsValueSetReference), LocatorUtils.property(thatLocator, "valueSetReference", rhsValueSetReference), lhsValueSetReference, rhsValueSetReference)) {
                return false;
            }
        }
        return true;
    }

    // Supplies the shared JAXBEqualsStrategy and null locators; the locators only label property
    // paths and are not needed for a plain comparison.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the parent's hash and mixes in the four fields in the same order that equals
    // checks them. Keeping both methods over the same fields is what keeps equal bindings hashing
    // alike, so a new field must be added to both.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            BindingStrength theStrength;
            theStrength = this.getStrength();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "strength", theStrength), currentHashCode, theStrength);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription);
        }
        {
            Uri theValueSetUri;
            theValueSetUri = this.getValueSetUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueSetUri", theValueSetUri), currentHashCode, theValueSetUri);
        }
        {
            Reference theValueSetReference;
            theValueSetReference = this.getValueSetReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueSetReference", theValueSetReference), currentHashCode, theValueSetReference);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a fresh buffer per call and fills it through append with the shared
    // JAXBToStringStrategy and no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start marker, the fields and the end marker must come in this order, so that the
    // strategy can enclose the fields it writes.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The parent's fields are written before strength, description and the two value set
        // fields, matching the order used in equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            BindingStrength theStrength;
            theStrength = this.getStrength();
            strategy.appendField(locator, this, "strength", buffer, theStrength);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            Uri theValueSetUri;
            theValueSetUri = this.getValueSetUri();
            strategy.appendField(locator, this, "valueSetUri", buffer, theValueSetUri);
        }
        {
            Reference theValueSetReference;
            theValueSetReference = this.getValueSetReference();
            strategy.appendField(locator, this, "valueSetReference", buffer, theValueSetReference);
        }
        return buffer;
    }

}
