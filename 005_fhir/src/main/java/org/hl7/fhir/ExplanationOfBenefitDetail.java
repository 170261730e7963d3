/*
 * Represents one detail line as a JAXB-bound bean: eight single values (a PositiveInt sequence,
 * two Codings, a SimpleQuantity, two Money amounts and two Decimals) plus four repeatable lists,
 * one of which nests sub-details. Single values are written through setters or their with*
 * wrappers. Each list is created on first access by its getter and grows through that getter or
 * through the varargs and Collection with* overloads. No value is derived here: net is kept as
 * given and is not computed from or checked against quantity, unitPrice or factor. equals,
 * hashCode and toString visit the superclass and then the twelve fields in one fixed order,
 * treating every empty list as absent.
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
 * <p>Java class for ExplanationOfBenefit.Detail complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.Detail", propOrder = {
    "sequence",
    "type",
    "service",
    "programCode",
    "quantity",
    "unitPrice",
    "factor",
    "points",
    "net",
    "udi",
    "adjudication",
    "subDetail"
})
public class ExplanationOfBenefitDetail
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Stored as whatever PositiveInt it is handed; this class does no range or uniqueness check on
    // it.
    protected PositiveInt sequence;
    protected Coding type;
    protected Coding service;
    // programCode, udi, adjudication and subDetail all stay null until their getter first runs or
    // JAXB binds them by field. The equals, hashCode and printing code read these fields directly
    // so that those methods create no lists.
    protected java.util.List<Coding> programCode;
    protected SimpleQuantity quantity;
    protected Money unitPrice;
    // factor and points are stored as given; nothing in this class multiplies, sums or rounds
    // them.
    protected Decimal factor;
    protected Decimal points;
    // Held independently of quantity, unitPrice and factor; setting any of those leaves this value
    // unchanged.
    protected Money net;
    protected java.util.List<Reference> udi;
    protected java.util.List<ExplanationOfBenefitAdjudication1> adjudication;
    protected java.util.List<ExplanationOfBenefitSubDetail> subDetail;

    public PositiveInt getSequence() {
        return sequence;
    }

    public void setSequence(PositiveInt value) {
        this.sequence = value;
    }

    public Coding getType() {
        return type;
    }

    public void setType(Coding value) {
        this.type = value;
    }

    public Coding getService() {
        return service;
    }

    public void setService(Coding value) {
        this.service = value;
    }

    // Returns the live list and never null, storing a new empty ArrayList on the first call. The
    // next three list getters work the same way, and none of the lists has a setter.
    public java.util.List<Coding> getProgramCode() {
        if (programCode == null) {
            programCode = new ArrayList<Coding>();
        }
        return this.programCode;
    }

    public SimpleQuantity getQuantity() {
        return quantity;
    }

    public void setQuantity(SimpleQuantity value) {
        this.quantity = value;
    }

    public Money getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Money value) {
        this.unitPrice = value;
    }

    public Decimal getFactor() {
        return factor;
    }

    public void setFactor(Decimal value) {
        this.factor = value;
    }

    public Decimal getPoints() {
        return points;
    }

    public void setPoints(Decimal value) {
        this.points = value;
    }

    public Money getNet() {
        return net;
    }

    public void setNet(Money value) {
        this.net = value;
    }

    public java.util.List<Reference> getUdi() {
        if (udi == null) {
            udi = new ArrayList<Reference>();
        }
        return this.udi;
    }

    // Holds nested adjudication entries by reference; changing an element later also changes how
    // this detail compares and prints.
    public java.util.List<ExplanationOfBenefitAdjudication1> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ExplanationOfBenefitAdjudication1>();
        }
        return this.adjudication;
    }

    // Holds nested sub-detail objects. Their comparison and hashing happen inside the strategy
    // calls below, not in code here.
    public java.util.List<ExplanationOfBenefitSubDetail> getSubDetail() {
        if (subDetail == null) {
            subDetail = new ArrayList<ExplanationOfBenefitSubDetail>();
        }
        return this.subDetail;
    }

    // Fluent wrapper over setSequence. This and the other single-value with* methods store null as
    // given, which clears the field.
    public ExplanationOfBenefitDetail withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ExplanationOfBenefitDetail withType(Coding value) {
        setType(value);
        return this;
    }

    public ExplanationOfBenefitDetail withService(Coding value) {
        setService(value);
        return this;
    }

    // Appends each Coding in order. A null array is ignored and null elements are added as they
    // are. Repeated calls accumulate, so withProgramCode(a, b) followed by withProgramCode(c)
    // leaves [a, b, c].
    public ExplanationOfBenefitDetail withProgramCode(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getProgramCode().add(value);
            }
        }
        return this;
    }

    // A null collection is a no-op; otherwise all elements go after the current entries via
    // addAll.
    public ExplanationOfBenefitDetail withProgramCode(Collection<Coding> values) {
        if (values!= null) {
            getProgramCode().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitDetail withQuantity(SimpleQuantity value) {
        setQuantity(value);
        return this;
    }

    public ExplanationOfBenefitDetail withUnitPrice(Money value) {
        setUnitPrice(value);
        return this;
    }

    public ExplanationOfBenefitDetail withFactor(Decimal value) {
        setFactor(value);
        return this;
    }

    public ExplanationOfBenefitDetail withPoints(Decimal value) {
        setPoints(value);
        return this;
    }

    public ExplanationOfBenefitDetail withNet(Money value) {
        setNet(value);
        return this;
    }

    // Uses the same append-only contract as withProgramCode. Calling it with no arguments leaves
    // udi null, because the loop never reaches getUdi().
    public ExplanationOfBenefitDetail withUdi(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getUdi().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitDetail withUdi(Collection<Reference> values) {
        if (values!= null) {
            getUdi().addAll(values);
        }
        return this;
    }

    // Appends adjudication entries. Calls accumulate, so replacing the contents means clearing the
    // list from getAdjudication() first.
    public ExplanationOfBenefitDetail withAdjudication(ExplanationOfBenefitAdjudication1... values) {
        if (values!= null) {
            for (ExplanationOfBenefitAdjudication1 value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitDetail withAdjudication(Collection<ExplanationOfBenefitAdjudication1> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    // Appends sub-detail entries by reference in argument order; a null array is skipped.
    public ExplanationOfBenefitDetail withSubDetail(ExplanationOfBenefitSubDetail... values) {
        if (values!= null) {
            for (ExplanationOfBenefitSubDetail value: values) {
                getSubDetail().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitDetail withSubDetail(Collection<ExplanationOfBenefitSubDetail> values) {
        if (values!= null) {
            getSubDetail().addAll(values);
        }
        return this;
    }

    // Keep the ExplanationOfBenefitDetail type across inherited setters and lists so that a chain
    // can continue with this class's own methods.
    public ExplanationOfBenefitDetail withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ExplanationOfBenefitDetail withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitDetail withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ExplanationOfBenefitDetail withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitDetail withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or another type before the identity shortcut, then requires the
    // superclass to match. It then compares all twelve fields in declaration order, each through
    // the strategy with locators extended by the property name, and stops at the first mismatch.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitDetail)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitDetail that = ((ExplanationOfBenefitDetail) object);
        {
            PositiveInt lhsSequence;
            lhsSequence = this.getSequence();
            PositiveInt rhsSequence;
            rhsSequence = that.getSequence();
            // The sequence is compared like any other field, so two details that differ only in
            // sequence are unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequence", lhsSequence), LocatorUtils.property(thatLocator, "sequence", rhsSequence), lhsSequence, rhsSequence)) {
                return false;
            }
        }
        {
            Coding lhsType;
            lhsType = this.getType();
            Coding rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Coding lhsService;
            lhsService = this.getService();
            Coding rhsService;
            rhsService = that.getService();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "service", lhsService), LocatorUtils.property(thatLocator, "service", rhsService), lhsService, rhsService)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsProgramCode;
            // Maps an empty list to null and reads the field without the getter. For example, one
            // detail built without program codes (null) and another whose getProgramCode() was
            // merely called (empty) both pass null here and match.
            lhsProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty()))?this.getProgramCode():null;
            java.util.List<Coding> rhsProgramCode;
            rhsProgramCode = ((that.programCode!= null)&&(!that.programCode.isEmpty()))?that.getProgramCode():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "programCode", lhsProgramCode), LocatorUtils.property(thatLocator, "programCode", rhsProgramCode), lhsProgramCode, rhsProgramCode)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsQuantity;
            lhsQuantity = this.getQuantity();
            SimpleQuantity rhsQuantity;
            rhsQuantity = that.getQuantity();
            // The quantity, price and factor values are each compared separately; two details with
            // the same net but different unit prices are still unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "quantity", lhsQuantity), LocatorUtils.property(thatLocator, "quantity", rhsQuantity), lhsQuantity, rhsQuantity)) {
                return false;
            }
        }
        {
            Money lhsUnitPrice;
            lhsUnitPrice = this.getUnitPrice();
            Money rhsUnitPrice;
            rhsUnitPrice = that.getUnitPrice();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "unitPrice", lhsUnitPrice), LocatorUtils.property(thatLocator, "unitPrice", rhsUnitPrice), lhsUnitPrice, rhsUnitPrice)) {
                return false;
            }
        }
        {
            Decimal lhsFactor;
            lhsFactor = this.getFactor();
            Decimal rhsFactor;
            rhsFactor = that.getFactor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "factor", lhsFactor), LocatorUtils.property(thatLocator, "factor", rhsFactor), lhsFactor, rhsFactor)) {
                return false;
            }
        }
        {
            Decimal lhsPoints;
            lhsPoints = this.getPoints();
            Decimal rhsPoints;
            rhsPoints = that.getPoints();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "points", lhsPoints), LocatorUtils.property(thatLocator, "points", rhsPoints), lhsPoints, rhsPoints)) {
                return false;
            }
        }
        {
            Money lhsNet;
            lhsNet = this.getNet();
            Money rhsNet;
            rhsNet = that.getNet();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "net", lhsNet), LocatorUtils.property(thatLocator, "net", rhsNet), lhsNet, rhsNet)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsUdi;
            lhsUdi = ((this.udi!= null)&&(!this.udi.isEmpty()))?this.getUdi():null;
            java.util.List<Reference> rhsUdi;
            rhsUdi = ((that.udi!= null)&&(!that.udi.isEmpty()))?that.getUdi():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "udi", lhsUdi), LocatorUtils.property(thatLocator, "udi", rhsUdi), lhsUdi, rhsUdi)) {
                return false;
            }
        }
        {
            java.util.List<ExplanationOfBenefitAdjudication1> lhsAdjudication;
            // The whole lists are handed to the strategy, so element order counts as far as the
            // strategy compares lists element by element, and an empty list again matches a
            // missing one.
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            java.util.List<ExplanationOfBenefitAdjudication1> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty()))?that.getAdjudication():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        {
            java.util.List<ExplanationOfBenefitSubDetail> lhsSubDetail;
            // Nested sub-details are compared through the strategy as part of this list, so a
            // difference deep inside one makes the two details unequal.
            lhsSubDetail = ((this.subDetail!= null)&&(!this.subDetail.isEmpty()))?this.getSubDetail():null;
            java.util.List<ExplanationOfBenefitSubDetail> rhsSubDetail;
            rhsSubDetail = ((that.subDetail!= null)&&(!that.subDetail.isEmpty()))?that.getSubDetail():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subDetail", lhsSubDetail), LocatorUtils.property(thatLocator, "subDetail", rhsSubDetail), lhsSubDetail, rhsSubDetail)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy and null root locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts with the superclass hash and folds in the twelve fields in the order equals checks
    // them. Each step feeds the next, so reordering the blocks changes the numbers produced.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequence", theSequence), currentHashCode, theSequence);
        }
        {
            Coding theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Coding theService;
            theService = this.getService();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "service", theService), currentHashCode, theService);
        }
        {
            java.util.List<Coding> theProgramCode;
            // Applies the same empty-to-null rule as equals to all four lists, so objects that
            // compare equal also hash alike, whether a list was never created or created and left
            // empty.
            theProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty()))?this.getProgramCode():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "programCode", theProgramCode), currentHashCode, theProgramCode);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "quantity", theQuantity), currentHashCode, theQuantity);
        }
        {
            Money theUnitPrice;
            theUnitPrice = this.getUnitPrice();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "unitPrice", theUnitPrice), currentHashCode, theUnitPrice);
        }
        {
            Decimal theFactor;
            theFactor = this.getFactor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "factor", theFactor), currentHashCode, theFactor);
        }
        {
            Decimal thePoints;
            thePoints = this.getPoints();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "points", thePoints), currentHashCode, thePoints);
        }
        {
            Money theNet;
            theNet = this.getNet();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "net", theNet), currentHashCode, theNet);
        }
        {
            java.util.List<Reference> theUdi;
            theUdi = ((this.udi!= null)&&(!this.udi.isEmpty()))?this.getUdi():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "udi", theUdi), currentHashCode, theUdi);
        }
        {
            java.util.List<ExplanationOfBenefitAdjudication1> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        {
            java.util.List<ExplanationOfBenefitSubDetail> theSubDetail;
            theSubDetail = ((this.subDetail!= null)&&(!this.subDetail.isEmpty()))?this.getSubDetail():null;
            // Sub-detail contents feed into this hash through the strategy, so changing a nested
            // element after storing this object in a hash-based collection changes its hash.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subDetail", theSubDetail), currentHashCode, theSubDetail);
        }
        return currentHashCode;
    }

    // Uses the JAXBHashCodeStrategy singleton with no locator, matching equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders into a new builder through append with the JAXB toString strategy and a null
    // locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields in the strategy's start and end output and returns the same buffer, so
    // the caller can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Prints inherited fields first, then the twelve fields here in declaration order. Empty lists
    // print like absent ones, and printing never creates a list.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            strategy.appendField(locator, this, "sequence", buffer, theSequence);
        }
        {
            Coding theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Coding theService;
            theService = this.getService();
            strategy.appendField(locator, this, "service", buffer, theService);
        }
        {
            java.util.List<Coding> theProgramCode;
            theProgramCode = ((this.programCode!= null)&&(!this.programCode.isEmpty()))?this.getProgramCode():null;
            strategy.appendField(locator, this, "programCode", buffer, theProgramCode);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            strategy.appendField(locator, this, "quantity", buffer, theQuantity);
        }
        {
            Money theUnitPrice;
            theUnitPrice = this.getUnitPrice();
            strategy.appendField(locator, this, "unitPrice", buffer, theUnitPrice);
        }
        {
            Decimal theFactor;
            theFactor = this.getFactor();
            strategy.appendField(locator, this, "factor", buffer, theFactor);
        }
        {
            Decimal thePoints;
            thePoints = this.getPoints();
            strategy.appendField(locator, this, "points", buffer, thePoints);
        }
        {
            Money theNet;
            theNet = this.getNet();
            strategy.appendField(locator, this, "net", buffer, theNet);
        }
        {
            java.util.List<Reference> theUdi;
            theUdi = ((this.udi!= null)&&(!this.udi.isEmpty()))?this.getUdi():null;
            strategy.appendField(locator, this, "udi", buffer, theUdi);
        }
        {
            java.util.List<ExplanationOfBenefitAdjudication1> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        {
            java.util.List<ExplanationOfBenefitSubDetail> theSubDetail;
            // Nested sub-details are passed whole to the strategy, which decides how to render
            // them inside this object's text.
            theSubDetail = ((this.subDetail!= null)&&(!this.subDetail.isEmpty()))?this.getSubDetail():null;
            strategy.appendField(locator, this, "subDetail", buffer, theSubDetail);
        }
        return buffer;
    }

}
