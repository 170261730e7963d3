/*
 * Models the NutritionOrder.Administration schema type as four optional references on top of
 * BackboneElement's id, extensions and modifier extensions. The four are a schedule, a quantity, a
 * rate held as a SimpleQuantity and a rate held as a Ratio. JAXB writes them as child elements in
 * propOrder order, schedule first. Setters store the reference they are given, and the with*
 * variants do the same and return this for chaining. equals, hashCode and the toString chain each
 * handle the superclass first, then walk the four fields in one fixed order through jaxb2-commons
 * strategies.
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
 * <p>Java class for NutritionOrder.Administration complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NutritionOrder.Administration", propOrder = {
    "schedule",
    "quantity",
    "rateSimpleQuantity",
    "rateRatio"
})
public class NutritionOrderAdministration
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Each of these fields may be null. Nothing in this class stops both rate fields from being
    // set at once, and equals, hashCode and toString treat each one as an independent property.
    protected Timing schedule;
    protected SimpleQuantity quantity;
    protected SimpleQuantity rateSimpleQuantity;
    protected Ratio rateRatio;

    public Timing getSchedule() {
        return schedule;
    }

    // Stores the given reference directly with no copy, so later changes to that Timing object
    // show through this instance.
    public void setSchedule(Timing value) {
        this.schedule = value;
    }

    public SimpleQuantity getQuantity() {
        return quantity;
    }

    public void setQuantity(SimpleQuantity value) {
        this.quantity = value;
    }

    public SimpleQuantity getRateSimpleQuantity() {
        return rateSimpleQuantity;
    }

    // Setting this leaves rateRatio as it is. Each rate field is managed on its own.
    public void setRateSimpleQuantity(SimpleQuantity value) {
        this.rateSimpleQuantity = value;
    }

    public Ratio getRateRatio() {
        return rateRatio;
    }

    // Setting this leaves rateSimpleQuantity unchanged. Callers who want only one rate form must
    // clear the other themselves.
    public void setRateRatio(Ratio value) {
        this.rateRatio = value;
    }

    // Calls the matching setter and returns this. The same pattern holds for the other field-level
    // with* methods below.
    public NutritionOrderAdministration withSchedule(Timing value) {
        setSchedule(value);
        return this;
    }

    public NutritionOrderAdministration withQuantity(SimpleQuantity value) {
        setQuantity(value);
        return this;
    }

    public NutritionOrderAdministration withRateSimpleQuantity(SimpleQuantity value) {
        setRateSimpleQuantity(value);
        return this;
    }

    public NutritionOrderAdministration withRateRatio(Ratio value) {
        setRateRatio(value);
        return this;
    }

    // Forwards to the inherited setId and returns this typed as NutritionOrderAdministration.
    public NutritionOrderAdministration withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise each element is appended to the inherited extension list
    // in array order, after any existing entries.
    public NutritionOrderAdministration withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection after the current extensions. A null collection changes nothing,
    // and repeated calls accumulate.
    public NutritionOrderAdministration withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Targets the inherited modifier-extension list, not the plain extension list. A null array is
    // ignored, and elements keep their array order.
    public NutritionOrderAdministration withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the modifier-extension adder. A null collection is ignored, and existing
    // entries are kept.
    public NutritionOrderAdministration withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // After the type, identity and superclass checks, the fields are compared in the order
    // schedule, quantity, rateSimpleQuantity, rateRatio, and the first mismatch returns false. For
    // example, if two instances share schedule and quantity but one holds its rate as a
    // SimpleQuantity and the other as a Ratio, they fail at the rateSimpleQuantity step, because
    // one side is null there.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof NutritionOrderAdministration)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final NutritionOrderAdministration that = ((NutritionOrderAdministration) object);
        {
            Timing lhsSchedule;
            lhsSchedule = this.getSchedule();
            Timing rhsSchedule;
            rhsSchedule = that.getSchedule();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "schedule", lhsSchedule), LocatorUtils.property(thatLocator, "schedule", rhsSchedule), lhsSchedule, rhsSchedule)) {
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
            SimpleQuantity lhsRateSimpleQuantity;
            lhsRateSimpleQuantity = this.getRateSimpleQuantity();
            SimpleQuantity rhsRateSimpleQuantity;
            rhsRateSimpleQuantity = that.getRateSimpleQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rateSimpleQuantity", lhsRateSimpleQuantity), LocatorUtils.property(thatLocator, "rateSimpleQuantity", rhsRateSimpleQuantity), lhsRateSimpleQuantity, rhsRateSimpleQuantity)) {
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
        return true;
    }

    // Uses the default JAXB strategy with null locators, since a plain comparison needs no
    // property path.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds in the four fields in the same order as equals.
    // Both methods use the same field set, so equal instances hash equally, but reordering the
    // folds changes the resulting numbers.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Timing theSchedule;
            theSchedule = this.getSchedule();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "schedule", theSchedule), currentHashCode, theSchedule);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "quantity", theQuantity), currentHashCode, theQuantity);
        }
        {
            SimpleQuantity theRateSimpleQuantity;
            theRateSimpleQuantity = this.getRateSimpleQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rateSimpleQuantity", theRateSimpleQuantity), currentHashCode, theRateSimpleQuantity);
        }
        {
            Ratio theRateRatio;
            theRateRatio = this.getRateRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rateRatio", theRateRatio), currentHashCode, theRateRatio);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a new buffer and fills it through append with the default JAXB string strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // appendStart and appendEnd wrap whatever appendFields writes, so appendFields can be reused
    // inside a subclass's own output.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields first, then the four own fields in propOrder order. Null fields are
    // still passed to the strategy, which decides how to show them.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Timing theSchedule;
            theSchedule = this.getSchedule();
            strategy.appendField(locator, this, "schedule", buffer, theSchedule);
        }
        {
            SimpleQuantity theQuantity;
            theQuantity = this.getQuantity();
            strategy.appendField(locator, this, "quantity", buffer, theQuantity);
        }
        {
            SimpleQuantity theRateSimpleQuantity;
            theRateSimpleQuantity = this.getRateSimpleQuantity();
            strategy.appendField(locator, this, "rateSimpleQuantity", buffer, theRateSimpleQuantity);
        }
        {
            Ratio theRateRatio;
            theRateRatio = this.getRateRatio();
            strategy.appendField(locator, this, "rateRatio", buffer, theRateRatio);
        }
        return buffer;
    }

}
