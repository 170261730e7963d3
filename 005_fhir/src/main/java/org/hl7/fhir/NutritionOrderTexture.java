/*
 * Models the NutritionOrder.Texture schema type as two optional coded child elements, modifier and
 * foodType, on top of BackboneElement's id, extensions and modifier extensions. JAXB writes them
 * in propOrder order, modifier first. The with* methods store values and return this for chaining.
 * equals, hashCode and the toString chain each defer to the superclass and then handle modifier
 * and foodType in that order through jaxb2-commons strategies, so the three stay consistent.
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
 * <p>Java class for NutritionOrder.Texture complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NutritionOrder.Texture", propOrder = {
    "modifier",
    "foodType"
})
public class NutritionOrderTexture
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Both are CodeableConcept references that may be null. They are stored as given, not copied.
    protected CodeableConcept modifier;
    protected CodeableConcept foodType;

    public CodeableConcept getModifier() {
        return modifier;
    }

    // Direct assignment. Passing null clears the modifier without touching foodType.
    public void setModifier(CodeableConcept value) {
        this.modifier = value;
    }

    public CodeableConcept getFoodType() {
        return foodType;
    }

    // Direct assignment, independent of modifier. A null clears it.
    public void setFoodType(CodeableConcept value) {
        this.foodType = value;
    }

    // Calls setModifier and returns this for chained construction.
    public NutritionOrderTexture withModifier(CodeableConcept value) {
        setModifier(value);
        return this;
    }

    // Calls setFoodType and returns this. The two fields can be set in either order.
    public NutritionOrderTexture withFoodType(CodeableConcept value) {
        setFoodType(value);
        return this;
    }

    // Forwards to the inherited setId and keeps the NutritionOrderTexture type for further
    // chaining.
    public NutritionOrderTexture withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise each element is appended to the inherited extension list
    // in array order.
    public NutritionOrderTexture withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection after existing extensions. A null collection changes nothing,
    // and repeated calls accumulate.
    public NutritionOrderTexture withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Adds to the inherited modifier-extension list, not the plain extension list. A null array is
    // skipped, and array order is kept.
    public NutritionOrderTexture withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form for modifier extensions. A null collection is ignored.
    public NutritionOrderTexture withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Fails for another type or null, succeeds at once for the same instance, and then needs
    // matching superclass fields. After that it compares modifier, then foodType, and stops at the
    // first mismatch. For example, equal modifiers but different food types give false at the
    // foodType step.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof NutritionOrderTexture)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final NutritionOrderTexture that = ((NutritionOrderTexture) object);
        {
            CodeableConcept lhsModifier;
            lhsModifier = this.getModifier();
            CodeableConcept rhsModifier;
            rhsModifier = that.getModifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "modifier", lhsModifier), LocatorUtils.property(thatLocator, "modifier", rhsModifier), lhsModifier, rhsModifier)) {
                return false;
            }
        }
        {
            CodeableConcept lhsFoodType;
            lhsFoodType = this.getFoodType();
            CodeableConcept rhsFoodType;
            rhsFoodType = that.getFoodType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "foodType", lhsFoodType), LocatorUtils.property(thatLocator, "foodType", rhsFoodType), lhsFoodType, rhsFoodType)) {
                return false;
            }
        }
        return true;
    }

    // Plain equality uses the default JAXB strategy with null locators, since no property path is
    // tracked.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds in modifier and then foodType, matching the fields
    // that equals compares so equal instances hash the same.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            CodeableConcept theModifier;
            theModifier = this.getModifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "modifier", theModifier), currentHashCode, theModifier);
        }
        {
            CodeableConcept theFoodType;
            theFoodType = this.getFoodType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "foodType", theFoodType), currentHashCode, theFoodType);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Fills a fresh buffer through append using the default JAXB string strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // appendStart and appendEnd wrap the output of appendFields, which can also be called on its
    // own from subclasses.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields first, then modifier and foodType, the same order used by equals and
    // hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            CodeableConcept theModifier;
            theModifier = this.getModifier();
            strategy.appendField(locator, this, "modifier", buffer, theModifier);
        }
        {
            CodeableConcept theFoodType;
            theFoodType = this.getFoodType();
            strategy.appendField(locator, this, "foodType", buffer, theFoodType);
        }
        return buffer;
    }

}
