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
 * <p>
 * Java class for NutritionOrder.OralDiet complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NutritionOrder.OralDiet", propOrder = {
    "type",
    "schedule",
    "nutrient",
    "texture",
    "fluidConsistencyType",
    "instruction"
})
public class NutritionOrderOralDiet
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    protected java.util.List<CodeableConcept> type;
    protected java.util.List<Timing> schedule;
    protected java.util.List<NutritionOrderNutrient> nutrient;
    protected java.util.List<NutritionOrderTexture> texture;
    protected java.util.List<CodeableConcept> fluidConsistencyType;
    protected String instruction;

    /**
     * Gets the value of the type property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the type property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getType().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     * @return
     *     The value of the type property.
     */
    public java.util.List<CodeableConcept> getType() {
        // The list is created lazily on first access, so the field can stay null until someone
        // reads or adds to it; callers always get a non-null, live list that writes back into this
        // object.
        if (type == null) {
            type = new ArrayList<CodeableConcept>();
        }
        return type;
    }

    /**
     * Gets the value of the schedule property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the schedule property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSchedule().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Timing }
     * 
     * 
     * @return
     *     The value of the schedule property.
     */
    public java.util.List<Timing> getSchedule() {
        if (schedule == null) {
            schedule = new ArrayList<Timing>();
        }
        return schedule;
    }

    /**
     * Gets the value of the nutrient property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nutrient property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNutrient().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NutritionOrderNutrient }
     * 
     * 
     * @return
     *     The value of the nutrient property.
     */
    public java.util.List<NutritionOrderNutrient> getNutrient() {
        if (nutrient == null) {
            nutrient = new ArrayList<NutritionOrderNutrient>();
        }
        return nutrient;
    }

    /**
     * Gets the value of the texture property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the texture property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTexture().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NutritionOrderTexture }
     * 
     * 
     * @return
     *     The value of the texture property.
     */
    public java.util.List<NutritionOrderTexture> getTexture() {
        if (texture == null) {
            texture = new ArrayList<NutritionOrderTexture>();
        }
        return texture;
    }

    /**
     * Gets the value of the fluidConsistencyType property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fluidConsistencyType property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFluidConsistencyType().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     * @return
     *     The value of the fluidConsistencyType property.
     */
    public java.util.List<CodeableConcept> getFluidConsistencyType() {
        if (fluidConsistencyType == null) {
            fluidConsistencyType = new ArrayList<CodeableConcept>();
        }
        return fluidConsistencyType;
    }

    /**
     * Gets the value of the instruction property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstruction() {
        return instruction;
    }

    /**
     * Sets the value of the instruction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstruction(String value) {
        this.instruction = value;
    }

    // Appends to the existing list rather than replacing it; a null array is ignored, but null
    // elements inside the array are added as they are.
    public NutritionOrderOralDiet withType(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getType().add(value);
            }
        }
        return this;
    }

    // Appends every element of the collection to the existing list; a null collection leaves the
    // list unchanged.
    public NutritionOrderOralDiet withType(Collection<CodeableConcept> values) {
        if (values != null) {
            getType().addAll(values);
        }
        return this;
    }

    public NutritionOrderOralDiet withSchedule(Timing... values) {
        if (values!= null) {
            for (Timing value: values) {
                getSchedule().add(value);
            }
        }
        return this;
    }

    public NutritionOrderOralDiet withSchedule(Collection<Timing> values) {
        if (values != null) {
            getSchedule().addAll(values);
        }
        return this;
    }

    public NutritionOrderOralDiet withNutrient(NutritionOrderNutrient... values) {
        if (values!= null) {
            for (NutritionOrderNutrient value: values) {
                getNutrient().add(value);
            }
        }
        return this;
    }

    public NutritionOrderOralDiet withNutrient(Collection<NutritionOrderNutrient> values) {
        if (values != null) {
            getNutrient().addAll(values);
        }
        return this;
    }

    public NutritionOrderOralDiet withTexture(NutritionOrderTexture... values) {
        if (values!= null) {
            for (NutritionOrderTexture value: values) {
                getTexture().add(value);
            }
        }
        return this;
    }

    public NutritionOrderOralDiet withTexture(Collection<NutritionOrderTexture> values) {
        if (values != null) {
            getTexture().addAll(values);
        }
        return this;
    }

    public NutritionOrderOralDiet withFluidConsistencyType(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getFluidConsistencyType().add(value);
            }
        }
        return this;
    }

    public NutritionOrderOralDiet withFluidConsistencyType(Collection<CodeableConcept> values) {
        if (values != null) {
            getFluidConsistencyType().addAll(values);
        }
        return this;
    }

    // Unlike the list builders, this replaces any previous instruction, and passing null clears
    // it.
    public NutritionOrderOralDiet withInstruction(String value) {
        setInstruction(value);
        return this;
    }

    // Builder form of the inherited modifier extension list; entries are added after any already
    // present.
    public NutritionOrderOralDiet withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public NutritionOrderOralDiet withModifierExtension(Collection<Extension> values) {
        if (values != null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    public NutritionOrderOralDiet withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public NutritionOrderOralDiet withExtension(Collection<Extension> values) {
        if (values != null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Returns this object so the call can be chained with the other with-methods.
    public NutritionOrderOralDiet withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test comes first so a null or foreign object returns false before any
        // cast; it also means a subclass instance can compare equal to a plain instance when the
        // fields match, since only this class's fields are checked here.
        if (!(object instanceof NutritionOrderOralDiet)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared before this class's own fields; a mismatch there ends the
        // comparison without inspecting the lists below.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final NutritionOrderOralDiet that = ((NutritionOrderOralDiet) object);
        {
            java.util.List<CodeableConcept> lhsType;
            // A null list and an empty list are treated as the same value here: both sides
            // collapse to null before comparison, so an object whose getter was merely called
            // (creating an empty list) still equals one whose field was never touched. The same
            // rule is used in hashCode and appendFields and must stay identical across all three.
            lhsType = ((this.type!= null)&&(!this.type.isEmpty())?this.getType():null);
            java.util.List<CodeableConcept> rhsType;
            rhsType = ((that.type!= null)&&(!that.type.isEmpty())?that.getType():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            java.util.List<Timing> lhsSchedule;
            lhsSchedule = ((this.schedule!= null)&&(!this.schedule.isEmpty())?this.getSchedule():null);
            java.util.List<Timing> rhsSchedule;
            rhsSchedule = ((that.schedule!= null)&&(!that.schedule.isEmpty())?that.getSchedule():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "schedule", lhsSchedule), LocatorUtils.property(thatLocator, "schedule", rhsSchedule), lhsSchedule, rhsSchedule)) {
                return false;
            }
        }
        {
            java.util.List<NutritionOrderNutrient> lhsNutrient;
            lhsNutrient = ((this.nutrient!= null)&&(!this.nutrient.isEmpty())?this.getNutrient():null);
            java.util.List<NutritionOrderNutrient> rhsNutrient;
            rhsNutrient = ((that.nutrient!= null)&&(!that.nutrient.isEmpty())?that.getNutrient():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "nutrient", lhsNutrient), LocatorUtils.property(thatLocator, "nutrient", rhsNutrient), lhsNutrient, rhsNutrient)) {
                return false;
            }
        }
        {
            java.util.List<NutritionOrderTexture> lhsTexture;
            lhsTexture = ((this.texture!= null)&&(!this.texture.isEmpty())?this.getTexture():null);
            java.util.List<NutritionOrderTexture> rhsTexture;
            rhsTexture = ((that.texture!= null)&&(!that.texture.isEmpty())?that.getTexture():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "texture", lhsTexture), LocatorUtils.property(thatLocator, "texture", rhsTexture), lhsTexture, rhsTexture)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsFluidConsistencyType;
            lhsFluidConsistencyType = ((this.fluidConsistencyType!= null)&&(!this.fluidConsistencyType.isEmpty())?this.getFluidConsistencyType():null);
            java.util.List<CodeableConcept> rhsFluidConsistencyType;
            rhsFluidConsistencyType = ((that.fluidConsistencyType!= null)&&(!that.fluidConsistencyType.isEmpty())?that.getFluidConsistencyType():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fluidConsistencyType", lhsFluidConsistencyType), LocatorUtils.property(thatLocator, "fluidConsistencyType", rhsFluidConsistencyType), lhsFluidConsistencyType, rhsFluidConsistencyType)) {
                return false;
            }
        }
        {
            String lhsInstruction;
            // The instruction string has no empty-to-null collapse, so an empty string and null
            // are different values for equals, hashCode and toString.
            lhsInstruction = this.getInstruction();
            String rhsInstruction;
            rhsInstruction = that.getInstruction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "instruction", lhsInstruction), LocatorUtils.property(thatLocator, "instruction", rhsInstruction), lhsInstruction, rhsInstruction)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators are passed because the public equals needs no path information; the
        // strategy only uses locators to describe where a difference was found.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The inherited hash is the seed, and each field below folds into it in a fixed order;
        // reordering these blocks changes every hash value produced.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<CodeableConcept> theType;
            // Collapsing an empty list to null keeps hashCode consistent with equals; if this fed
            // the empty list itself, two equal objects could hash differently depending on whether
            // a getter had been called.
            theType = ((this.type!= null)&&(!this.type.isEmpty())?this.getType():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            java.util.List<Timing> theSchedule;
            theSchedule = ((this.schedule!= null)&&(!this.schedule.isEmpty())?this.getSchedule():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "schedule", theSchedule), currentHashCode, theSchedule);
        }
        {
            java.util.List<NutritionOrderNutrient> theNutrient;
            theNutrient = ((this.nutrient!= null)&&(!this.nutrient.isEmpty())?this.getNutrient():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "nutrient", theNutrient), currentHashCode, theNutrient);
        }
        {
            java.util.List<NutritionOrderTexture> theTexture;
            theTexture = ((this.texture!= null)&&(!this.texture.isEmpty())?this.getTexture():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "texture", theTexture), currentHashCode, theTexture);
        }
        {
            java.util.List<CodeableConcept> theFluidConsistencyType;
            theFluidConsistencyType = ((this.fluidConsistencyType!= null)&&(!this.fluidConsistencyType.isEmpty())?this.getFluidConsistencyType():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fluidConsistencyType", theFluidConsistencyType), currentHashCode, theFluidConsistencyType);
        }
        {
            String theInstruction;
            theInstruction = this.getInstruction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "instruction", theInstruction), currentHashCode, theInstruction);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Uses the same strategy family as equals so that equal objects produce equal hashes.
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start marker, the fields and the end marker are written in that order into the caller's
    // buffer, which is returned so calls can nest inside a parent object's output.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this class's own fields, in the same order as the
        // schema property order.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<CodeableConcept> theType;
            // Empty lists print as absent, matching equals and hashCode, so calling a getter on an
            // object never changes its string form.
            theType = ((this.type!= null)&&(!this.type.isEmpty())?this.getType():null);
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            java.util.List<Timing> theSchedule;
            theSchedule = ((this.schedule!= null)&&(!this.schedule.isEmpty())?this.getSchedule():null);
            strategy.appendField(locator, this, "schedule", buffer, theSchedule);
        }
        {
            java.util.List<NutritionOrderNutrient> theNutrient;
            theNutrient = ((this.nutrient!= null)&&(!this.nutrient.isEmpty())?this.getNutrient():null);
            strategy.appendField(locator, this, "nutrient", buffer, theNutrient);
        }
        {
            java.util.List<NutritionOrderTexture> theTexture;
            theTexture = ((this.texture!= null)&&(!this.texture.isEmpty())?this.getTexture():null);
            strategy.appendField(locator, this, "texture", buffer, theTexture);
        }
        {
            java.util.List<CodeableConcept> theFluidConsistencyType;
            theFluidConsistencyType = ((this.fluidConsistencyType!= null)&&(!this.fluidConsistencyType.isEmpty())?this.getFluidConsistencyType():null);
            strategy.appendField(locator, this, "fluidConsistencyType", buffer, theFluidConsistencyType);
        }
        {
            String theInstruction;
            theInstruction = this.getInstruction();
            strategy.appendField(locator, this, "instruction", buffer, theInstruction);
        }
        return buffer;
    }

}
