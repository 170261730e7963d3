/*
 * Models one dosage instruction of a medication order as fourteen optional child elements that
 * JAXB binds field by field, in the order propOrder gives. Several fields share a prefix and
 * differ only in type, namely asNeededBoolean and asNeededCodeableConcept, siteCodeableConcept and
 * siteReference, doseRange and doseQuantity, and rateRatio and rateRange. Each is stored on its
 * own, and setting one never clears its partner. Getters, setters and chaining with-methods only
 * read and write fields. equals, hashCode and toString handle the inherited part through super and
 * then walk all fourteen fields in one fixed order through jaxb2-basics strategies.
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
 * <p>Java class for MedicationOrder.DosageInstruction complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationOrder.DosageInstruction", propOrder = {
    "text",
    "additionalInstructions",
    "timing",
    "asNeededBoolean",
    "asNeededCodeableConcept",
    "siteCodeableConcept",
    "siteReference",
    "route",
    "method",
    "doseRange",
    "doseQuantity",
    "rateRatio",
    "rateRange",
    "maxDosePerPeriod"
})
public class MedicationOrderDosageInstruction
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Declared with the unqualified name String, unlike the java.lang.String taken by withId and
    // returned by toString. Under Java's scoping rules a type named String in this package takes
    // precedence over java.lang.String, so the two spellings need not denote the same type.
    protected String text;
    protected CodeableConcept additionalInstructions;
    protected Timing timing;
    // Boolean is also unqualified and resolves by the same package-first rule. A null here leaves
    // the element out of the XML, which is distinct from holding a false value.
    protected Boolean asNeededBoolean;
    // Shares the asNeeded prefix with asNeededBoolean but is a separate field, and both can hold
    // values at the same time.
    protected CodeableConcept asNeededCodeableConcept;
    protected CodeableConcept siteCodeableConcept;
    // Paired by prefix with siteCodeableConcept. Each is stored, compared and rendered on its own.
    protected Reference siteReference;
    protected CodeableConcept route;
    protected CodeableConcept method;
    // doseRange and doseQuantity are independent fields, as are rateRatio and rateRange below. The
    // propOrder list fixes which member of each pair is written first.
    protected Range doseRange;
    protected SimpleQuantity doseQuantity;
    protected Ratio rateRatio;
    protected Range rateRange;
    // Shares the Ratio type with rateRatio but is a distinct field, and the two are compared and
    // hashed separately.
    protected Ratio maxDosePerPeriod;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public CodeableConcept getAdditionalInstructions() {
        return additionalInstructions;
    }

    public void setAdditionalInstructions(CodeableConcept value) {
        this.additionalInstructions = value;
    }

    public Timing getTiming() {
        return timing;
    }

    public void setTiming(Timing value) {
        this.timing = value;
    }

    public Boolean getAsNeededBoolean() {
        return asNeededBoolean;
    }

    public void setAsNeededBoolean(Boolean value) {
        this.asNeededBoolean = value;
    }

    public CodeableConcept getAsNeededCodeableConcept() {
        return asNeededCodeableConcept;
    }

    public void setAsNeededCodeableConcept(CodeableConcept value) {
        this.asNeededCodeableConcept = value;
    }

    public CodeableConcept getSiteCodeableConcept() {
        return siteCodeableConcept;
    }

    public void setSiteCodeableConcept(CodeableConcept value) {
        this.siteCodeableConcept = value;
    }

    public Reference getSiteReference() {
        return siteReference;
    }

    public void setSiteReference(Reference value) {
        this.siteReference = value;
    }

    public CodeableConcept getRoute() {
        return route;
    }

    public void setRoute(CodeableConcept value) {
        this.route = value;
    }

    public CodeableConcept getMethod() {
        return method;
    }

    public void setMethod(CodeableConcept value) {
        this.method = value;
    }

    public Range getDoseRange() {
        return doseRange;
    }

    public void setDoseRange(Range value) {
        this.doseRange = value;
    }

    public SimpleQuantity getDoseQuantity() {
        return doseQuantity;
    }

    public void setDoseQuantity(SimpleQuantity value) {
        this.doseQuantity = value;
    }

    public Ratio getRateRatio() {
        return rateRatio;
    }

    public void setRateRatio(Ratio value) {
        this.rateRatio = value;
    }

    public Range getRateRange() {
        return rateRange;
    }

    public void setRateRange(Range value) {
        this.rateRange = value;
    }

    public Ratio getMaxDosePerPeriod() {
        return maxDosePerPeriod;
    }

    public void setMaxDosePerPeriod(Ratio value) {
        this.maxDosePerPeriod = value;
    }

    // Each with-method below forwards to its setter and returns this, so an instruction can be
    // built in one chained expression. A null argument clears that field.
    public MedicationOrderDosageInstruction withText(String value) {
        setText(value);
        return this;
    }

    public MedicationOrderDosageInstruction withAdditionalInstructions(CodeableConcept value) {
        setAdditionalInstructions(value);
        return this;
    }

    public MedicationOrderDosageInstruction withTiming(Timing value) {
        setTiming(value);
        return this;
    }

    // Setting the flag form leaves asNeededCodeableConcept untouched. A caller switching from one
    // form to the other must set the old field to null itself.
    public MedicationOrderDosageInstruction withAsNeededBoolean(Boolean value) {
        setAsNeededBoolean(value);
        return this;
    }

    public MedicationOrderDosageInstruction withAsNeededCodeableConcept(CodeableConcept value) {
        setAsNeededCodeableConcept(value);
        return this;
    }

    public MedicationOrderDosageInstruction withSiteCodeableConcept(CodeableConcept value) {
        setSiteCodeableConcept(value);
        return this;
    }

    // Writes only siteReference. An earlier siteCodeableConcept stays in place unless it is
    // cleared explicitly.
    public MedicationOrderDosageInstruction withSiteReference(Reference value) {
        setSiteReference(value);
        return this;
    }

    public MedicationOrderDosageInstruction withRoute(CodeableConcept value) {
        setRoute(value);
        return this;
    }

    public MedicationOrderDosageInstruction withMethod(CodeableConcept value) {
        setMethod(value);
        return this;
    }

    // withDoseRange and withDoseQuantity write different fields, so calling both leaves two dose
    // values stored side by side.
    public MedicationOrderDosageInstruction withDoseRange(Range value) {
        setDoseRange(value);
        return this;
    }

    public MedicationOrderDosageInstruction withDoseQuantity(SimpleQuantity value) {
        setDoseQuantity(value);
        return this;
    }

    // Likewise independent of withRateRange. Chaining both fills both rate fields.
    public MedicationOrderDosageInstruction withRateRatio(Ratio value) {
        setRateRatio(value);
        return this;
    }

    public MedicationOrderDosageInstruction withRateRange(Range value) {
        setRateRange(value);
        return this;
    }

    public MedicationOrderDosageInstruction withMaxDosePerPeriod(Ratio value) {
        setMaxDosePerPeriod(value);
        return this;
    }

    // Sets the inherited id through setId and returns this type, so the remaining with-calls stay
    // available.
    public MedicationOrderDosageInstruction withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise every argument, nulls included, is appended to the
    // getExtension list in the given order. An empty call adds nothing.
    public MedicationOrderDosageInstruction withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the collection with addAll in its iteration order. A null collection is skipped.
    public MedicationOrderDosageInstruction withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Mirrors withExtension but targets getModifierExtension, keeping these entries out of the
    // plain extension list.
    public MedicationOrderDosageInstruction withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Bulk form for modifier extensions. A null collection leaves the list as it was.
    public MedicationOrderDosageInstruction withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Anything that is not this type, including null, returns false before the cast. The same
    // reference returns true without further work, and the inherited comparison runs before any of
    // the fourteen fields.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof MedicationOrderDosageInstruction)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MedicationOrderDosageInstruction that = ((MedicationOrderDosageInstruction) object);
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            // Fields are checked in propOrder sequence, and the method returns at the first
            // mismatch. A difference in text therefore ends the walk before timing or any later
            // nested value is compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        {
            CodeableConcept lhsAdditionalInstructions;
            lhsAdditionalInstructions = this.getAdditionalInstructions();
            CodeableConcept rhsAdditionalInstructions;
            rhsAdditionalInstructions = that.getAdditionalInstructions();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "additionalInstructions", lhsAdditionalInstructions), LocatorUtils.property(thatLocator, "additionalInstructions", rhsAdditionalInstructions), lhsAdditionalInstructions, rhsAdditionalInstructions)) {
                return false;
            }
        }
        {
            Timing lhsTiming;
            lhsTiming = this.getTiming();
            Timing rhsTiming;
            rhsTiming = that.getTiming();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "timing", lhsTiming), LocatorUtils.property(thatLocator, "timing", rhsTiming), lhsTiming, rhsTiming)) {
                return false;
            }
        }
        {
            Boolean lhsAsNeededBoolean;
            lhsAsNeededBoolean = this.getAsNeededBoolean();
            Boolean rhsAsNeededBoolean;
            rhsAsNeededBoolean = that.getAsNeededBoolean();
            // Both members of the asNeeded pair are compared. Under the default strategy, which
            // treats null and non-null as different, an instruction with only the flag set is
            // unequal to one with only the coded reason set.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "asNeededBoolean", lhsAsNeededBoolean), LocatorUtils.property(thatLocator, "asNeededBoolean", rhsAsNeededBoolean), lhsAsNeededBoolean, rhsAsNeededBoolean)) {
                return false;
            }
        }
        {
            CodeableConcept lhsAsNeededCodeableConcept;
            lhsAsNeededCodeableConcept = this.getAsNeededCodeableConcept();
            CodeableConcept rhsAsNeededCodeableConcept;
            rhsAsNeededCodeableConcept = that.getAsNeededCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "asNeededCodeableConcept", lhsAsNeededCodeableConcept), LocatorUtils.property(thatLocator, "asNeededCodeableConcept", rhsAsNeededCodeableConcept), lhsAsNeededCodeableConcept, rhsAsNeededCodeableConcept)) {
                return false;
            }
        }
        {
            CodeableConcept lhsSiteCodeableConcept;
            lhsSiteCodeableConcept = this.getSiteCodeableConcept();
            CodeableConcept rhsSiteCodeableConcept;
            rhsSiteCodeableConcept = that.getSiteCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "siteCodeableConcept", lhsSiteCodeableConcept), LocatorUtils.property(thatLocator, "siteCodeableConcept", rhsSiteCodeableConcept), lhsSiteCodeableConcept, rhsSiteCodeableConcept)) {
                return false;
            }
        }
        {
            Reference lhsSiteReference;
            lhsSiteReference = this.getSiteReference();
            Reference rhsSiteReference;
            rhsSiteReference = that.getSiteReference();
            // Compared even when siteCodeableConcept matched, so instructions that differ only in
            // how the site is given are unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "siteReference", lhsSiteReference), LocatorUtils.property(thatLocator, "siteReference", rhsSiteReference), lhsSiteReference, rhsSiteReference)) {
                return false;
            }
        }
        {
            CodeableConcept lhsRoute;
            lhsRoute = this.getRoute();
            CodeableConcept rhsRoute;
            rhsRoute = that.getRoute();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "route", lhsRoute), LocatorUtils.property(thatLocator, "route", rhsRoute), lhsRoute, rhsRoute)) {
                return false;
            }
        }
        {
            CodeableConcept lhsMethod;
            lhsMethod = this.getMethod();
            CodeableConcept rhsMethod;
            rhsMethod = that.getMethod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
                return false;
            }
        }
        {
            Range lhsDoseRange;
            lhsDoseRange = this.getDoseRange();
            Range rhsDoseRange;
            rhsDoseRange = that.getDoseRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "doseRange", lhsDoseRange), LocatorUtils.property(thatLocator, "doseRange", rhsDoseRange), lhsDoseRange, rhsDoseRange)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsDoseQuantity;
            lhsDoseQuantity = this.getDoseQuantity();
            SimpleQuantity rhsDoseQuantity;
            rhsDoseQuantity = that.getDoseQuantity();
            // Checked after doseRange. Two instructions with equal dose ranges but different dose
            // quantities still compare unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "doseQuantity", lhsDoseQuantity), LocatorUtils.property(thatLocator, "doseQuantity", rhsDoseQuantity), lhsDoseQuantity, rhsDoseQuantity)) {
                return false;
            }
        }
        {
            Ratio lhsRateRatio;
            lhsRateRatio = this.getRateRatio();
            Ratio rhsRateRatio;
            rhsRateRatio = that.getRateRatio();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rateRatio", lhsRateRatio), LocatorUtils.property(thatLocator, "rateRatio", rhsRateRatio), lhsRateRatio, rhsRateRatio)) {
                return false;
            }
        }
        {
            Range lhsRateRange;
            lhsRateRange = this.getRateRange();
            Range rhsRateRange;
            rhsRateRange = that.getRateRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rateRange", lhsRateRange), LocatorUtils.property(thatLocator, "rateRange", rhsRateRange), lhsRateRange, rhsRateRange)) {
                return false;
            }
        }
        {
            Ratio lhsMaxDosePerPeriod;
            lhsMaxDosePerPeriod = this.getMaxDosePerPeriod();
            Ratio rhsMaxDosePerPeriod;
            rhsMaxDosePerPeriod = that.getMaxDosePerPeriod();
            // The last field compared. Reaching the return below means the inherited state and all
            // fourteen fields matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxDosePerPeriod", lhsMaxDosePerPeriod), LocatorUtils.property(thatLocator, "maxDosePerPeriod", rhsMaxDosePerPeriod), lhsMaxDosePerPeriod, rhsMaxDosePerPeriod)) {
                return false;
            }
        }
        return true;
    }

    // Delegates with null locators and the shared default strategy, so no property paths are
    // recorded.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds all fourteen fields into the inherited hash, in the same order as equals. A field
    // added here but left out of equals would let equal instructions hash differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theText;
            theText = this.getText();
            // Each step feeds the running code into the strategy with the next value, so the
            // result depends on field order as well as on the values. Reordering these blocks
            // changes the number produced for the same instruction.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        {
            CodeableConcept theAdditionalInstructions;
            theAdditionalInstructions = this.getAdditionalInstructions();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "additionalInstructions", theAdditionalInstructions), currentHashCode, theAdditionalInstructions);
        }
        {
            Timing theTiming;
            theTiming = this.getTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "timing", theTiming), currentHashCode, theTiming);
        }
        {
            Boolean theAsNeededBoolean;
            theAsNeededBoolean = this.getAsNeededBoolean();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "asNeededBoolean", theAsNeededBoolean), currentHashCode, theAsNeededBoolean);
        }
        {
            CodeableConcept theAsNeededCodeableConcept;
            theAsNeededCodeableConcept = this.getAsNeededCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "asNeededCodeableConcept", theAsNeededCodeableConcept), currentHashCode, theAsNeededCodeableConcept);
        }
        {
            CodeableConcept theSiteCodeableConcept;
            theSiteCodeableConcept = this.getSiteCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "siteCodeableConcept", theSiteCodeableConcept), currentHashCode, theSiteCodeableConcept);
        }
        {
            Reference theSiteReference;
            theSiteReference = this.getSiteReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "siteReference", theSiteReference), currentHashCode, theSiteReference);
        }
        {
            CodeableConcept theRoute;
            theRoute = this.getRoute();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "route", theRoute), currentHashCode, theRoute);
        }
        {
            CodeableConcept theMethod;
            theMethod = this.getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        {
            Range theDoseRange;
            theDoseRange = this.getDoseRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "doseRange", theDoseRange), currentHashCode, theDoseRange);
        }
        {
            SimpleQuantity theDoseQuantity;
            theDoseQuantity = this.getDoseQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "doseQuantity", theDoseQuantity), currentHashCode, theDoseQuantity);
        }
        {
            Ratio theRateRatio;
            theRateRatio = this.getRateRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rateRatio", theRateRatio), currentHashCode, theRateRatio);
        }
        {
            Range theRateRange;
            theRateRange = this.getRateRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rateRange", theRateRange), currentHashCode, theRateRange);
        }
        {
            Ratio theMaxDosePerPeriod;
            theMaxDosePerPeriod = this.getMaxDosePerPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxDosePerPeriod", theMaxDosePerPeriod), currentHashCode, theMaxDosePerPeriod);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Spells out java.lang.String because the unqualified name may resolve to a package type here.
    // The default strategy renders from a null locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening and closing markers, and appendFields fills in the body.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are rendered first, and then the fourteen fields follow in propOrder
        // sequence, each passed even when null.
        super.appendFields(locator, buffer, strategy);
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        {
            CodeableConcept theAdditionalInstructions;
            theAdditionalInstructions = this.getAdditionalInstructions();
            strategy.appendField(locator, this, "additionalInstructions", buffer, theAdditionalInstructions);
        }
        {
            Timing theTiming;
            theTiming = this.getTiming();
            strategy.appendField(locator, this, "timing", buffer, theTiming);
        }
        {
            Boolean theAsNeededBoolean;
            theAsNeededBoolean = this.getAsNeededBoolean();
            strategy.appendField(locator, this, "asNeededBoolean", buffer, theAsNeededBoolean);
        }
        {
            CodeableConcept theAsNeededCodeableConcept;
            theAsNeededCodeableConcept = this.getAsNeededCodeableConcept();
            strategy.appendField(locator, this, "asNeededCodeableConcept", buffer, theAsNeededCodeableConcept);
        }
        {
            CodeableConcept theSiteCodeableConcept;
            theSiteCodeableConcept = this.getSiteCodeableConcept();
            strategy.appendField(locator, this, "siteCodeableConcept", buffer, theSiteCodeableConcept);
        }
        {
            Reference theSiteReference;
            theSiteReference = this.getSiteReference();
            strategy.appendField(locator, this, "siteReference", buffer, theSiteReference);
        }
        {
            CodeableConcept theRoute;
            theRoute = this.getRoute();
            strategy.appendField(locator, this, "route", buffer, theRoute);
        }
        {
            CodeableConcept theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        {
            Range theDoseRange;
            theDoseRange = this.getDoseRange();
            strategy.appendField(locator, this, "doseRange", buffer, theDoseRange);
        }
        {
            SimpleQuantity theDoseQuantity;
            theDoseQuantity = this.getDoseQuantity();
            strategy.appendField(locator, this, "doseQuantity", buffer, theDoseQuantity);
        }
        {
            Ratio theRateRatio;
            theRateRatio = this.getRateRatio();
            strategy.appendField(locator, this, "rateRatio", buffer, theRateRatio);
        }
        {
            Range theRateRange;
            theRateRange = this.getRateRange();
            strategy.appendField(locator, this, "rateRange", buffer, theRateRange);
        }
        {
            Ratio theMaxDosePerPeriod;
            theMaxDosePerPeriod = this.getMaxDosePerPeriod();
            // The last field appended. The buffer is returned so that an enclosing append call can
            // keep writing after it.
            strategy.appendField(locator, this, "maxDosePerPeriod", buffer, theMaxDosePerPeriod);
        }
        return buffer;
    }

}
