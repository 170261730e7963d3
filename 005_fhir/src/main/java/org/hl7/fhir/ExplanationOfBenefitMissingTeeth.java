/*
 * Holds one missing-tooth entry with three values: the tooth code, the reason code and the
 * extraction date. It maps to XML through JAXB: the fields are bound directly, and propOrder fixes
 * the element order. Fluent with-methods wrap the setters and the extension lists inherited from
 * BackboneElement. equals, hashCode and toString each start from the inherited logic, then walk
 * the three fields in the same order, passing each one to a jaxb2-commons strategy.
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
 * <p>Java class for ExplanationOfBenefit.MissingTeeth complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.MissingTeeth", propOrder = {
    "tooth",
    "reason",
    "extractionDate"
})
public class ExplanationOfBenefitMissingTeeth
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Field access (XmlAccessType.FIELD) means JAXB reads and writes these fields directly, not
    // through the getters. They appear in XML in propOrder sequence: tooth, reason,
    // extractionDate.
    protected Coding tooth;
    protected Coding reason;
    // No Date is imported, and java.lang has none, so this resolves to a Date type in org.hl7.fhir
    // and not to java.util.Date.
    protected Date extractionDate;

    public Coding getTooth() {
        return tooth;
    }

    // Stores the reference as given, and null clears the field. equals and hashCode read the field
    // later, so changing it while the object sits in a hash-based collection changes its hash.
    public void setTooth(Coding value) {
        this.tooth = value;
    }

    public Coding getReason() {
        return reason;
    }

    public void setReason(Coding value) {
        this.reason = value;
    }

    public Date getExtractionDate() {
        return extractionDate;
    }

    public void setExtractionDate(Date value) {
        this.extractionDate = value;
    }

    // Each with-method calls its setter and returns this, so new
    // ExplanationOfBenefitMissingTeeth().withTooth(t).withReason(r) sets two fields on one object.
    public ExplanationOfBenefitMissingTeeth withTooth(Coding value) {
        setTooth(value);
        return this;
    }

    public ExplanationOfBenefitMissingTeeth withReason(Coding value) {
        setReason(value);
        return this;
    }

    public ExplanationOfBenefitMissingTeeth withExtractionDate(Date value) {
        setExtractionDate(value);
        return this;
    }

    // Delegates to the inherited setId. The parameter names java.lang.String explicitly because
    // plain String in this package can resolve to a same-package type.
    public ExplanationOfBenefitMissingTeeth withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list and never replaces it. A null array is skipped. With
    // zero arguments nothing is added, and with (a, b) both are added in that order. Null elements
    // inside the array are added as they are.
    public ExplanationOfBenefitMissingTeeth withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Same append rule as the varargs form, using one addAll call; a null collection is ignored.
    public ExplanationOfBenefitMissingTeeth withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go to a separate inherited list, so they never mix with those added by
    // withExtension.
    public ExplanationOfBenefitMissingTeeth withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitMissingTeeth withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test comes first, so null or another type returns false before any field is
    // read. The identity check then short-circuits, and super.equals compares the inherited parts.
    // After that the three fields are compared in propOrder, and the method returns false at the
    // first mismatch. For example, two entries with the same tooth and reason but different
    // extraction dates fail only at the third block.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitMissingTeeth)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitMissingTeeth that = ((ExplanationOfBenefitMissingTeeth) object);
        {
            Coding lhsTooth;
            lhsTooth = this.getTooth();
            Coding rhsTooth;
            rhsTooth = that.getTooth();
            // The locators extend the path with "tooth", so the strategy can report where a
            // difference was found.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "tooth", lhsTooth), LocatorUtils.property(thatLocator, "tooth", rhsTooth), lhsTooth, rhsTooth)) {
                return false;
            }
        }
        {
            Coding lhsReason;
            lhsReason = this.getReason();
            Coding rhsReason;
            rhsReason = that.getReason();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason), LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
                return false;
            }
        }
        {
            Date lhsExtractionDate;
            lhsExtractionDate = this.getExtractionDate();
            Date rhsExtractionDate;
            rhsExtractionDate = that.getExtractionDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "extractionDate", lhsExtractionDate), LocatorUtils.property(thatLocator, "extractionDate", rhsExtractionDate), lhsExtractionDate, rhsExtractionDate)) {
                return false;
            }
        }
        return true;
    }

    // Plain equals uses the shared JAXBEqualsStrategy with null locators, so it follows the same
    // field-by-field rules as the locator form.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in tooth, reason and extractionDate in the same
    // order equals compares them. A field added to equals must also be added here, or equal
    // objects could hash differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theTooth;
            theTooth = this.getTooth();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "tooth", theTooth), currentHashCode, theTooth);
        }
        {
            Coding theReason;
            theReason = this.getReason();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode, theReason);
        }
        {
            Date theExtractionDate;
            theExtractionDate = this.getExtractionDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "extractionDate", theExtractionDate), currentHashCode, theExtractionDate);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text with JAXBToStringStrategy and a null locator into a fresh buffer, going
    // through append.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the strategy's opening, then the fields, then the closing, all into the caller's
    // buffer, and returns that same buffer for chaining.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written first, then the three fields below in propOrder. Callers that
    // nest this object inside another call this method rather than toString.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theTooth;
            theTooth = this.getTooth();
            strategy.appendField(locator, this, "tooth", buffer, theTooth);
        }
        {
            Coding theReason;
            theReason = this.getReason();
            strategy.appendField(locator, this, "reason", buffer, theReason);
        }
        {
            Date theExtractionDate;
            theExtractionDate = this.getExtractionDate();
            strategy.appendField(locator, this, "extractionDate", buffer, theExtractionDate);
        }
        return buffer;
    }

}
