/*
 * Models the dispense-request part of a medication order as six optional child elements that JAXB
 * binds through their fields, in the sequence fixed by propOrder. Getters and setters expose the
 * fields, and with-methods wrap the setters so that calls can be chained on one instance. equals,
 * hashCode and toString let BackboneElement handle its part through super and then visit the six
 * fields in that same sequence through jaxb2-basics strategies. equals stops at the first
 * mismatch. The no-argument forms use null locators and the shared default strategies.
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
 * <p>Java class for MedicationOrder.DispenseRequest complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationOrder.DispenseRequest", propOrder = {
    "medicationCodeableConcept",
    "medicationReference",
    "validityPeriod",
    "numberOfRepeatsAllowed",
    "quantity",
    "expectedSupplyDuration"
})
public class MedicationOrderDispenseRequest
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // These fields carry no annotations, so with field access each maps to a child element of the
    // same name. JAXB rejects the class if a mapped field is absent from propOrder, so renaming or
    // adding a field means editing that list as well.
    protected CodeableConcept medicationCodeableConcept;
    // Stored independently of medicationCodeableConcept. Setting one never clears the other, so
    // both may be filled at once.
    protected Reference medicationReference;
    protected Period validityPeriod;
    // Kept as a PositiveInt object. This class checks no bounds on it.
    protected PositiveInt numberOfRepeatsAllowed;
    protected SimpleQuantity quantity;
    protected Duration expectedSupplyDuration;

    public CodeableConcept getMedicationCodeableConcept() {
        return medicationCodeableConcept;
    }

    public void setMedicationCodeableConcept(CodeableConcept value) {
        this.medicationCodeableConcept = value;
    }

    public Reference getMedicationReference() {
        return medicationReference;
    }

    public void setMedicationReference(Reference value) {
        this.medicationReference = value;
    }

    public Period getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(Period value) {
        this.validityPeriod = value;
    }

    public PositiveInt getNumberOfRepeatsAllowed() {
        return numberOfRepeatsAllowed;
    }

    public void setNumberOfRepeatsAllowed(PositiveInt value) {
        this.numberOfRepeatsAllowed = value;
    }

    public SimpleQuantity getQuantity() {
        return quantity;
    }

    public void setQuantity(SimpleQuantity value) {
        this.quantity = value;
    }

    public Duration getExpectedSupplyDuration() {
        return expectedSupplyDuration;
    }

    public void setExpectedSupplyDuration(Duration value) {
        this.expectedSupplyDuration = value;
    }

    // Each with-method below calls its setter and returns this, so a request can be assembled in
    // one expression. A null argument clears that field.
    public MedicationOrderDispenseRequest withMedicationCodeableConcept(CodeableConcept value) {
        setMedicationCodeableConcept(value);
        return this;
    }

    public MedicationOrderDispenseRequest withMedicationReference(Reference value) {
        setMedicationReference(value);
        return this;
    }

    public MedicationOrderDispenseRequest withValidityPeriod(Period value) {
        setValidityPeriod(value);
        return this;
    }

    public MedicationOrderDispenseRequest withNumberOfRepeatsAllowed(PositiveInt value) {
        setNumberOfRepeatsAllowed(value);
        return this;
    }

    public MedicationOrderDispenseRequest withQuantity(SimpleQuantity value) {
        setQuantity(value);
        return this;
    }

    public MedicationOrderDispenseRequest withExpectedSupplyDuration(Duration value) {
        setExpectedSupplyDuration(value);
        return this;
    }

    // Sets the inherited id through setId while keeping the chain typed as this class.
    public MedicationOrderDispenseRequest withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise every element, including a null one, is appended to the
    // getExtension list in argument order.
    public MedicationOrderDispenseRequest withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the collection via addAll. A null collection adds nothing.
    public MedicationOrderDispenseRequest withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same shape as withExtension, but it writes through getModifierExtension, so these values go
    // to the modifier list rather than the plain one.
    public MedicationOrderDispenseRequest withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Bulk form for modifier extensions. A null collection is skipped, and any other is added in
    // iteration order.
    public MedicationOrderDispenseRequest withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // instanceof precedes the cast, so null or another type returns false. The same reference
    // returns true immediately, and the inherited comparison must succeed before any of the six
    // fields is read.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof MedicationOrderDispenseRequest)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MedicationOrderDispenseRequest that = ((MedicationOrderDispenseRequest) object);
        {
            CodeableConcept lhsMedicationCodeableConcept;
            lhsMedicationCodeableConcept = this.getMedicationCodeableConcept();
            CodeableConcept rhsMedicationCodeableConcept;
            rhsMedicationCodeableConcept = that.getMedicationCodeableConcept();
            // Fields are compared in propOrder sequence, and the first difference returns false,
            // so later fields are never read. Each side's locator names the property so the
            // strategy can report the path.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "medicationCodeableConcept", lhsMedicationCodeableConcept), LocatorUtils.property(thatLocator, "medicationCodeableConcept", rhsMedicationCodeableConcept), lhsMedicationCodeableConcept, rhsMedicationCodeableConcept)) {
                return false;
            }
        }
        {
            Reference lhsMedicationReference;
            lhsMedicationReference = this.getMedicationReference();
            Reference rhsMedicationReference;
            rhsMedicationReference = that.getMedicationReference();
            // Compared even when medicationCodeableConcept already matched. Requests that differ
            // only in which member of the medication pair is filled still differ here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "medicationReference", lhsMedicationReference), LocatorUtils.property(thatLocator, "medicationReference", rhsMedicationReference), lhsMedicationReference, rhsMedicationReference)) {
                return false;
            }
        }
        {
            Period lhsValidityPeriod;
            lhsValidityPeriod = this.getValidityPeriod();
            Period rhsValidityPeriod;
            rhsValidityPeriod = that.getValidityPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "validityPeriod", lhsValidityPeriod), LocatorUtils.property(thatLocator, "validityPeriod", rhsValidityPeriod), lhsValidityPeriod, rhsValidityPeriod)) {
                return false;
            }
        }
        {
            PositiveInt lhsNumberOfRepeatsAllowed;
            lhsNumberOfRepeatsAllowed = this.getNumberOfRepeatsAllowed();
            PositiveInt rhsNumberOfRepeatsAllowed;
            rhsNumberOfRepeatsAllowed = that.getNumberOfRepeatsAllowed();
            // Compared as whole PositiveInt objects through the strategy, so the outcome depends
            // on that type's own equality rather than on a numeric comparison in this class.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "numberOfRepeatsAllowed", lhsNumberOfRepeatsAllowed), LocatorUtils.property(thatLocator, "numberOfRepeatsAllowed", rhsNumberOfRepeatsAllowed), lhsNumberOfRepeatsAllowed, rhsNumberOfRepeatsAllowed)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsQuantity;
            lhsQuantity = this.getQuantity();
            SimpleQuantity rhsQuantity;
            rhsQuantity = that.getQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "quantity", lhsQuantity), LocatorUtils.property(thatLocator, "quantity", rhsQuantity), lhsQuantity, rhsQuantity)) {
                return false;
            }
        }
        {
            Duration lhsExpectedSupplyDuration;
            lhsExpectedSupplyDuration = this.getExpectedSupplyDuration();
            Duration rhsExpectedSupplyDuration;
            rhsExpectedSupplyDuration = that.getExpectedSupplyDuration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "expectedSupplyDuration", lhsExpectedSupplyDuration), LocatorUtils.property(thatLocator, "expectedSupplyDuration", rhsExpectedSupplyDuration), lhsExpectedSupplyDuration, rhsExpectedSupplyDuration)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared default strategy with null locators, so no path information is collected.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds from the inherited hash and folds in the six fields in the same order as equals. Any
    // field compared in equals must also be folded in here so that equal requests hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            CodeableConcept theMedicationCodeableConcept;
            theMedicationCodeableConcept = this.getMedicationCodeableConcept();
            // Each step passes the running code into the strategy along with the next value.
            // Reordering these blocks therefore changes the hash produced for the same request,
            // though equal objects still match one another.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "medicationCodeableConcept", theMedicationCodeableConcept), currentHashCode, theMedicationCodeableConcept);
        }
        {
            Reference theMedicationReference;
            theMedicationReference = this.getMedicationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "medicationReference", theMedicationReference), currentHashCode, theMedicationReference);
        }
        {
            Period theValidityPeriod;
            theValidityPeriod = this.getValidityPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "validityPeriod", theValidityPeriod), currentHashCode, theValidityPeriod);
        }
        {
            PositiveInt theNumberOfRepeatsAllowed;
            theNumberOfRepeatsAllowed = this.getNumberOfRepeatsAllowed();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "numberOfRepeatsAllowed", theNumberOfRepeatsAllowed), currentHashCode, theNumberOfRepeatsAllowed);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "quantity", theQuantity), currentHashCode, theQuantity);
        }
        {
            Duration theExpectedSupplyDuration;
            theExpectedSupplyDuration = this.getExpectedSupplyDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "expectedSupplyDuration", theExpectedSupplyDuration), currentHashCode, theExpectedSupplyDuration);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders into a new StringBuilder with the default strategy, starting from a null locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening and closing markers, and appendFields supplies the content
    // between them.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, and then the six fields follow in propOrder
        // sequence.
        super.appendFields(locator, buffer, strategy);
        {
            CodeableConcept theMedicationCodeableConcept;
            theMedicationCodeableConcept = this.getMedicationCodeableConcept();
            strategy.appendField(locator, this, "medicationCodeableConcept", buffer, theMedicationCodeableConcept);
        }
        {
            Reference theMedicationReference;
            theMedicationReference = this.getMedicationReference();
            strategy.appendField(locator, this, "medicationReference", buffer, theMedicationReference);
        }
        {
            Period theValidityPeriod;
            theValidityPeriod = this.getValidityPeriod();
            strategy.appendField(locator, this, "validityPeriod", buffer, theValidityPeriod);
        }
        {
            PositiveInt theNumberOfRepeatsAllowed;
            theNumberOfRepeatsAllowed = this.getNumberOfRepeatsAllowed();
            strategy.appendField(locator, this, "numberOfRepeatsAllowed", buffer, theNumberOfRepeatsAllowed);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            strategy.appendField(locator, this, "quantity", buffer, theQuantity);
        }
        {
            Duration theExpectedSupplyDuration;
            theExpectedSupplyDuration = this.getExpectedSupplyDuration();
            // A null field is still passed to the strategy, which decides whether and how it
            // appears.
            strategy.appendField(locator, this, "expectedSupplyDuration", buffer, theExpectedSupplyDuration);
        }
        return buffer;
    }

}
