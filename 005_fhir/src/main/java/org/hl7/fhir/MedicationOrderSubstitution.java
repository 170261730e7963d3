/*
 * Models a substitution with two optional CodeableConcept children, type and reason, written in
 * that order, on top of the inherited backbone content. Fluent with-methods set a field or append
 * to the extension or modifier-extension lists and return the same instance. Equality, hashing and
 * toString each handle the inherited state through super first and then type and reason in that
 * order, passing each step to a jaxb2-commons strategy. The no-argument forms use the JAXB default
 * strategies with null locators.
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
 * <p>Java class for MedicationOrder.Substitution complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationOrder.Substitution", propOrder = {
    "type",
    "reason"
})
public class MedicationOrderSubstitution
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Both fields are child elements ordered by propOrder, type before reason; a null field is
    // left out of the XML.
    protected CodeableConcept type;
    protected CodeableConcept reason;

    public CodeableConcept getType() {
        return type;
    }

    public void setType(CodeableConcept value) {
        this.type = value;
    }

    public CodeableConcept getReason() {
        return reason;
    }

    public void setReason(CodeableConcept value) {
        this.reason = value;
    }

    // Each with-method delegates to its setter and returns this, e.g. new
    // MedicationOrderSubstitution().withType(t).withReason(r).
    public MedicationOrderSubstitution withType(CodeableConcept value) {
        setType(value);
        return this;
    }

    public MedicationOrderSubstitution withReason(CodeableConcept value) {
        setReason(value);
        return this;
    }

    public MedicationOrderSubstitution withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored; otherwise each element is appended to the list from getExtension(),
    // so calls accumulate.
    public MedicationOrderSubstitution withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Bulk form of the varargs method; a null collection changes nothing.
    public MedicationOrderSubstitution withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Works like withExtension but appends to the separate list from getModifierExtension(); a
    // null array is skipped.
    public MedicationOrderSubstitution withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection to the modifier-extension list; null is ignored.
    public MedicationOrderSubstitution withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Checked before identity, so null yields false; subclass instances pass.
        if (!(object instanceof MedicationOrderSubstitution)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared first; type is compared before reason, and the first
        // mismatch returns false without checking the rest.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MedicationOrderSubstitution that = ((MedicationOrderSubstitution) object);
        {
            CodeableConcept lhsType;
            lhsType = this.getType();
            CodeableConcept rhsType;
            rhsType = that.getType();
            // The locator path gains the property name so the strategy can tell which field
            // differed; nulls on either side go to the strategy unchanged.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            CodeableConcept lhsReason;
            lhsReason = this.getReason();
            CodeableConcept rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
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
        // Folds the superclass hash, then type, then reason through the strategy, the same fields
        // and order that equals checks.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            CodeableConcept theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            CodeableConcept theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        // Builds the text in a new StringBuilder through append, with the JAXB default strategy
        // and a null root locator.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the opening and closing around the fields, so subclasses only
        // override appendFields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields come first, then type and reason.
        super.appendFields(locator, buffer, strategy);
        {
            CodeableConcept theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            CodeableConcept theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        return buffer;
    }

}
