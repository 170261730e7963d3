/*
 * Models one coverage entry as a JAXB-bound bean holding an Identifier, a Reference and a list of
 * preAuthRef values, on top of BackboneElement's content. Callers fill it through setters, the
 * chainable with* methods or JAXB field binding. They reach the list only through a getter that
 * creates it on demand. equals, hashCode and toString share one pattern: defer to the superclass,
 * then pass coverageIdentifier, coverageReference and preAuthRef, in that order, to a
 * jaxb2-commons strategy with a locator for each property. A missing and an empty preAuthRef list
 * count as the same value throughout.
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
 * <p>Java class for ExplanationOfBenefit.Coverage complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Coverage", propOrder = {
    "coverageIdentifier",
    "coverageReference",
    "preAuthRef"
})
public class ExplanationOfBenefitCoverage
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Both single values are optional and stay null until set; nothing here requires one of them
    // to be present or checks that they agree.
    protected Identifier coverageIdentifier;
    protected Reference coverageReference;
    // Null until getPreAuthRef first runs or JAXB binds it; the comparison, hashing and printing
    // methods read the field directly to avoid creating it.
    protected java.util.List<String> preAuthRef;

    public Identifier getCoverageIdentifier() {
        return coverageIdentifier;
    }

    public void setCoverageIdentifier(Identifier value) {
        this.coverageIdentifier = value;
    }

    public Reference getCoverageReference() {
        return coverageReference;
    }

    public void setCoverageReference(Reference value) {
        this.coverageReference = value;
    }

    // Returns the live list and never null, creating and storing an empty ArrayList on first use.
    // Changes made to the returned list change this object.
    public java.util.List<String> getPreAuthRef() {
        if (preAuthRef == null) {
            preAuthRef = new ArrayList<String>();
        }
        return this.preAuthRef;
    }

    // Fluent wrappers over the two setters; null is stored as given and clears the value.
    public ExplanationOfBenefitCoverage withCoverageIdentifier(Identifier value) {
        setCoverageIdentifier(value);
        return this;
    }

    public ExplanationOfBenefitCoverage withCoverageReference(Reference value) {
        setCoverageReference(value);
        return this;
    }

    // Appends each argument in order. A null array is skipped, while null elements are kept.
    // Calling with no arguments passes an empty array, so the loop body never runs and the field
    // stays null.
    public ExplanationOfBenefitCoverage withPreAuthRef(String... values) {
        if (values!= null) {
            for (String value: values) {
                getPreAuthRef().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element is appended after the existing entries
    // via addAll.
    public ExplanationOfBenefitCoverage withPreAuthRef(Collection<String> values) {
        if (values!= null) {
            getPreAuthRef().addAll(values);
        }
        return this;
    }

    // These wrappers keep the ExplanationOfBenefitCoverage type across inherited setters and lists
    // so that chains can mix them with the methods above.
    public ExplanationOfBenefitCoverage withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ExplanationOfBenefitCoverage withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitCoverage withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitCoverage withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitCoverage withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Rejects null and other types before the identity check, then requires the superclass to
    // match. After that it compares the three fields in declaration order through the strategy and
    // returns false on the first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitCoverage)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitCoverage that = ((ExplanationOfBenefitCoverage) object);
        {
            Identifier lhsCoverageIdentifier;
            lhsCoverageIdentifier = this.getCoverageIdentifier();
            Identifier rhsCoverageIdentifier;
            rhsCoverageIdentifier = that.getCoverageIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageIdentifier", lhsCoverageIdentifier), LocatorUtils.property(thatLocator, "coverageIdentifier", rhsCoverageIdentifier), lhsCoverageIdentifier, rhsCoverageIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsCoverageReference;
            lhsCoverageReference = this.getCoverageReference();
            Reference rhsCoverageReference;
            rhsCoverageReference = that.getCoverageReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageReference", lhsCoverageReference), LocatorUtils.property(thatLocator, "coverageReference", rhsCoverageReference), lhsCoverageReference, rhsCoverageReference)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsPreAuthRef;
            // Empty maps to null and the field is read directly. For example, if a was built with
            // withPreAuthRef() and no arguments (field still null) and b had getPreAuthRef()
            // called (empty list), both sides pass null and are treated as equal.
            lhsPreAuthRef = ((this.preAuthRef!= null)&&(!this.preAuthRef.isEmpty()))?this.getPreAuthRef():null;
            java.util.List<String> rhsPreAuthRef;
            rhsPreAuthRef = ((that.preAuthRef!= null)&&(!that.preAuthRef.isEmpty()))?that.getPreAuthRef():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "preAuthRef", lhsPreAuthRef), LocatorUtils.property(thatLocator, "preAuthRef", rhsPreAuthRef), lhsPreAuthRef, rhsPreAuthRef)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy with null root locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Chains the superclass hash through the three fields in the same order as equals, with the
    // same empty-to-null rule, so objects that compare equal also hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theCoverageIdentifier;
            theCoverageIdentifier = this.getCoverageIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageIdentifier", theCoverageIdentifier), currentHashCode, theCoverageIdentifier);
        }
        {
            Reference theCoverageReference;
            theCoverageReference = this.getCoverageReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageReference", theCoverageReference), currentHashCode, theCoverageReference);
        }
        {
            java.util.List<String> thePreAuthRef;
            thePreAuthRef = ((this.preAuthRef!= null)&&(!this.preAuthRef.isEmpty()))?this.getPreAuthRef():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "preAuthRef", thePreAuthRef), currentHashCode, thePreAuthRef);
        }
        return currentHashCode;
    }

    // Hashes with the JAXBHashCodeStrategy singleton and no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text through append with the JAXB toString strategy and a null locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets appendFields with the strategy's start and end output and returns the caller's
    // buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields print first; an empty preAuthRef list prints the same as an absent one, and
    // no list is created here.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theCoverageIdentifier;
            theCoverageIdentifier = this.getCoverageIdentifier();
            strategy.appendField(locator, this, "coverageIdentifier", buffer, theCoverageIdentifier);
        }
        {
            Reference theCoverageReference;
            theCoverageReference = this.getCoverageReference();
            strategy.appendField(locator, this, "coverageReference", buffer, theCoverageReference);
        }
        {
            java.util.List<String> thePreAuthRef;
            thePreAuthRef = ((this.preAuthRef!= null)&&(!this.preAuthRef.isEmpty()))?this.getPreAuthRef():null;
            strategy.appendField(locator, this, "preAuthRef", buffer, thePreAuthRef);
        }
        return buffer;
    }

}
