/*
 * Holds one benefit-balance entry as a JAXB-bound bean: five single Coding values and a list of
 * ExplanationOfBenefitFinancial entries, on top of what BackboneElement carries. Values come in
 * through the setters, through the chainable with* methods that route to those setters or to the
 * lazily created list, or through JAXB, which binds the fields themselves because access is by
 * field. equals, hashCode and toString walk the fields in one fixed order. Each first defers to
 * the superclass, then hands every field to a jaxb2-commons strategy along with a locator naming
 * the property. A financial list that is null and one that is empty reach those strategies as null
 * alike, so they compare, hash and print the same.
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
 * <p>Java class for ExplanationOfBenefit.BenefitBalance complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.BenefitBalance", propOrder = {
    "category",
    "subCategory",
    "network",
    "unit",
    "term",
    "financial"
})
public class ExplanationOfBenefitBenefitBalance
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Single-valued fields stay null until a setter, a with* method or JAXB field binding fills
    // them; nothing in this class checks them against each other.
    protected Coding category;
    protected Coding subCategory;
    protected Coding network;
    protected Coding unit;
    protected Coding term;
    // Null until getFinancial first runs or JAXB binds it; the equals, hashCode and printing code
    // read this field directly so that they do not create the list as a side effect.
    protected java.util.List<ExplanationOfBenefitFinancial> financial;

    public Coding getCategory() {
        return category;
    }

    public void setCategory(Coding value) {
        this.category = value;
    }

    public Coding getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(Coding value) {
        this.subCategory = value;
    }

    public Coding getNetwork() {
        return network;
    }

    public void setNetwork(Coding value) {
        this.network = value;
    }

    public Coding getUnit() {
        return unit;
    }

    public void setUnit(Coding value) {
        this.unit = value;
    }

    public Coding getTerm() {
        return term;
    }

    public void setTerm(Coding value) {
        this.term = value;
    }

    // Returns the live backing list and never null: the first call stores a new empty ArrayList.
    // There is no setter, so callers add or remove entries by changing the returned list.
    public java.util.List<ExplanationOfBenefitFinancial> getFinancial() {
        if (financial == null) {
            financial = new ArrayList<ExplanationOfBenefitFinancial>();
        }
        return this.financial;
    }

    // Fluent form of setCategory; passing null clears the value, since the setter stores whatever
    // it is given. The other single-value with* methods below follow the same pattern.
    public ExplanationOfBenefitBenefitBalance withCategory(Coding value) {
        setCategory(value);
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withSubCategory(Coding value) {
        setSubCategory(value);
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withNetwork(Coding value) {
        setNetwork(value);
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withUnit(Coding value) {
        setUnit(value);
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withTerm(Coding value) {
        setTerm(value);
        return this;
    }

    // Appends each argument in order to the lazily created list. A null array is ignored, but null
    // elements inside it are added as they are. Calls accumulate rather than replace:
    // withFinancial(a) followed by withFinancial(b) leaves [a, b].
    public ExplanationOfBenefitBenefitBalance withFinancial(ExplanationOfBenefitFinancial... values) {
        if (values!= null) {
            for (ExplanationOfBenefitFinancial value: values) {
                getFinancial().add(value);
            }
        }
        return this;
    }

    // A null collection is a no-op; otherwise every element is appended after any entries already
    // present, in the collection's iteration order.
    public ExplanationOfBenefitBenefitBalance withFinancial(Collection<ExplanationOfBenefitFinancial> values) {
        if (values!= null) {
            getFinancial().addAll(values);
        }
        return this;
    }

    // Wraps inherited setters and lists so that a chain keeps the type
    // ExplanationOfBenefitBenefitBalance and can continue with this class's own with* methods.
    public ExplanationOfBenefitBenefitBalance withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Uses the same append-only, null-array-skipping contract as withFinancial, applied to the
    // inherited extension list.
    public ExplanationOfBenefitBenefitBalance withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitBenefitBalance withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The type test comes before the identity shortcut, so a null or foreign object returns false
    // at once. The superclass comparison must pass before any field here is examined. Each field
    // pair goes to the strategy with both locators extended by the property name, and the first
    // mismatch ends the method with false.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitBenefitBalance)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitBenefitBalance that = ((ExplanationOfBenefitBenefitBalance) object);
        {
            Coding lhsCategory;
            lhsCategory = this.getCategory();
            Coding rhsCategory;
            rhsCategory = that.getCategory();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "category", lhsCategory), LocatorUtils.property(thatLocator, "category", rhsCategory), lhsCategory, rhsCategory)) {
                return false;
            }
        }
        {
            Coding lhsSubCategory;
            lhsSubCategory = this.getSubCategory();
            Coding rhsSubCategory;
            rhsSubCategory = that.getSubCategory();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subCategory", lhsSubCategory), LocatorUtils.property(thatLocator, "subCategory", rhsSubCategory), lhsSubCategory, rhsSubCategory)) {
                return false;
            }
        }
        {
            Coding lhsNetwork;
            lhsNetwork = this.getNetwork();
            Coding rhsNetwork;
            rhsNetwork = that.getNetwork();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "network", lhsNetwork), LocatorUtils.property(thatLocator, "network", rhsNetwork), lhsNetwork, rhsNetwork)) {
                return false;
            }
        }
        {
            Coding lhsUnit;
            lhsUnit = this.getUnit();
            Coding rhsUnit;
            rhsUnit = that.getUnit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "unit", lhsUnit), LocatorUtils.property(thatLocator, "unit", rhsUnit), lhsUnit, rhsUnit)) {
                return false;
            }
        }
        {
            Coding lhsTerm;
            lhsTerm = this.getTerm();
            Coding rhsTerm;
            rhsTerm = that.getTerm();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "term", lhsTerm), LocatorUtils.property(thatLocator, "term", rhsTerm), lhsTerm, rhsTerm)) {
                return false;
            }
        }
        {
            java.util.List<ExplanationOfBenefitFinancial> lhsFinancial;
            // Reads the fields rather than the getters so that comparing creates no list on either
            // object, and maps an empty list to null. For example, if x never touched financial
            // (null) and y called getFinancial() once (empty), both sides become null and this
            // step passes.
            lhsFinancial = ((this.financial!= null)&&(!this.financial.isEmpty()))?this.getFinancial():null;
            java.util.List<ExplanationOfBenefitFinancial> rhsFinancial;
            rhsFinancial = ((that.financial!= null)&&(!that.financial.isEmpty()))?that.getFinancial():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "financial", lhsFinancial), LocatorUtils.property(thatLocator, "financial", rhsFinancial), lhsFinancial, rhsFinancial)) {
                return false;
            }
        }
        return true;
    }

    // Plain equals entry point: it starts from null root locators and the shared
    // JAXBEqualsStrategy instance.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds in each field in declaration order, with each
    // result feeding the next step, so reordering these blocks changes the values produced. It
    // uses the same empty-to-null rule as equals, which keeps hashes of equal objects equal.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theCategory;
            theCategory = this.getCategory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "category", theCategory), currentHashCode, theCategory);
        }
        {
            Coding theSubCategory;
            theSubCategory = this.getSubCategory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subCategory", theSubCategory), currentHashCode, theSubCategory);
        }
        {
            Coding theNetwork;
            theNetwork = this.getNetwork();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "network", theNetwork), currentHashCode, theNetwork);
        }
        {
            Coding theUnit;
            theUnit = this.getUnit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "unit", theUnit), currentHashCode, theUnit);
        }
        {
            Coding theTerm;
            theTerm = this.getTerm();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "term", theTerm), currentHashCode, theTerm);
        }
        {
            java.util.List<ExplanationOfBenefitFinancial> theFinancial;
            // As in equals, an untouched list and an empty one both contribute null, so calling
            // getFinancial() alone does not change the hash.
            theFinancial = ((this.financial!= null)&&(!this.financial.isEmpty()))?this.getFinancial():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "financial", theFinancial), currentHashCode, theFinancial);
        }
        return currentHashCode;
    }

    // Pairs the JAXBHashCodeStrategy singleton with a null root locator, matching equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders into a fresh builder through append, using the JAXB toString strategy and no
    // locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields between the strategy's start and end calls so that this object's fields
    // appear as one unit in the buffer; it returns the same buffer it was given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields first, then this class's fields in declaration order. An empty
    // financial list prints like a null one, and printing never creates the list.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theCategory;
            theCategory = this.getCategory();
            strategy.appendField(locator, this, "category", buffer, theCategory);
        }
        {
            Coding theSubCategory;
            theSubCategory = this.getSubCategory();
            strategy.appendField(locator, this, "subCategory", buffer, theSubCategory);
        }
        {
            Coding theNetwork;
            theNetwork = this.getNetwork();
            strategy.appendField(locator, this, "network", buffer, theNetwork);
        }
        {
            Coding theUnit;
            theUnit = this.getUnit();
            strategy.appendField(locator, this, "unit", buffer, theUnit);
        }
        {
            Coding theTerm;
            theTerm = this.getTerm();
            strategy.appendField(locator, this, "term", buffer, theTerm);
        }
        {
            java.util.List<ExplanationOfBenefitFinancial> theFinancial;
            theFinancial = ((this.financial!= null)&&(!this.financial.isEmpty()))?this.getFinancial():null;
            strategy.appendField(locator, this, "financial", buffer, theFinancial);
        }
        return buffer;
    }

}
