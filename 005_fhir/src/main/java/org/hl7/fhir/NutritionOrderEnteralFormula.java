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
 * Fields are bound directly by JAXB, and propOrder fixes the XML element order in which they are
 * written. The list of names in propOrder must stay in step with the field names below, or binding
 * fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NutritionOrder.EnteralFormula", propOrder = { "baseFormulaType", "baseFormulaProductName", "additiveType", "additiveProductName", "caloricDensity", "routeofAdministration", "administration", "maxVolumeToDeliver", "administrationInstruction" })
public class NutritionOrderEnteralFormula
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    protected CodeableConcept baseFormulaType;
    protected String baseFormulaProductName;
    protected CodeableConcept additiveType;
    protected String additiveProductName;
    protected SimpleQuantity caloricDensity;
    protected CodeableConcept routeofAdministration;
    // There is no setter for this list. It is populated through getAdministration() or the
    // withAdministration helpers and may stay null until one of them is called.
    protected java.util.List<NutritionOrderAdministration> administration;
    protected SimpleQuantity maxVolumeToDeliver;
    protected String administrationInstruction;

    /**
     * Gets the value of the baseFormulaType property.
     * 
     * @return
     *         possible object is
     *         {@link CodeableConcept }
     *         
     */
    public CodeableConcept getBaseFormulaType() {
        return baseFormulaType;
    }

    /**
     * Sets the value of the baseFormulaType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setBaseFormulaType(CodeableConcept value) {
        this.baseFormulaType = value;
    }

    /**
     * Gets the value of the baseFormulaProductName property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getBaseFormulaProductName() {
        return baseFormulaProductName;
    }

    /**
     * Sets the value of the baseFormulaProductName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBaseFormulaProductName(String value) {
        this.baseFormulaProductName = value;
    }

    /**
     * Gets the value of the additiveType property.
     * 
     * @return
     *         possible object is
     *         {@link CodeableConcept }
     *         
     */
    public CodeableConcept getAdditiveType() {
        return additiveType;
    }

    /**
     * Sets the value of the additiveType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setAdditiveType(CodeableConcept value) {
        this.additiveType = value;
    }

    /**
     * Gets the value of the additiveProductName property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getAdditiveProductName() {
        return additiveProductName;
    }

    /**
     * Sets the value of the additiveProductName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdditiveProductName(String value) {
        this.additiveProductName = value;
    }

    /**
     * Gets the value of the caloricDensity property.
     * 
     * @return
     *         possible object is
     *         {@link SimpleQuantity }
     *         
     */
    public SimpleQuantity getCaloricDensity() {
        return caloricDensity;
    }

    /**
     * Sets the value of the caloricDensity property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleQuantity }
     *     
     */
    public void setCaloricDensity(SimpleQuantity value) {
        this.caloricDensity = value;
    }

    /**
     * Gets the value of the routeofAdministration property.
     * 
     * @return
     *         possible object is
     *         {@link CodeableConcept }
     *         
     */
    public CodeableConcept getRouteofAdministration() {
        return routeofAdministration;
    }

    /**
     * Sets the value of the routeofAdministration property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setRouteofAdministration(CodeableConcept value) {
        this.routeofAdministration = value;
    }

    /**
     * Gets the value of the administration property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the administration property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAdministration().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NutritionOrderAdministration }
     * 
     * 
     * @return
     *     The value of the administration property.
     */
    public java.util.List<NutritionOrderAdministration> getAdministration() {
        // The list is created on first access and the same instance is returned afterwards, so
        // callers add to it in place. Any code that reads the field directly must allow for it
        // being null until this getter has run.
        if (administration == null) {
            administration = new ArrayList<NutritionOrderAdministration>();
        }
        return this.administration;
    }

    /**
     * Gets the value of the maxVolumeToDeliver property.
     * 
     * @return
     *         possible object is
     *         {@link SimpleQuantity }
     *         
     */
    public SimpleQuantity getMaxVolumeToDeliver() {
        return maxVolumeToDeliver;
    }

    /**
     * Sets the value of the maxVolumeToDeliver property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleQuantity }
     *     
     */
    public void setMaxVolumeToDeliver(SimpleQuantity value) {
        this.maxVolumeToDeliver = value;
    }

    /**
     * Gets the value of the administrationInstruction property.
     * 
     * @return
     *         possible object is
     *         {@link String }
     *         
     */
    public String getAdministrationInstruction() {
        return administrationInstruction;
    }

    /**
     * Sets the value of the administrationInstruction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdministrationInstruction(String value) {
        this.administrationInstruction = value;
    }

    /**
     * Sets the value of the baseFormulaType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public NutritionOrderEnteralFormula withBaseFormulaType(CodeableConcept value) {
        // This delegates to the setter and returns this for chaining. Passing null clears the
        // value.
        setBaseFormulaType(value);
        return this;
    }

    /**
     * Sets the value of the baseFormulaProductName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public NutritionOrderEnteralFormula withBaseFormulaProductName(String value) {
        setBaseFormulaProductName(value);
        return this;
    }

    /**
     * Sets the value of the additiveType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public NutritionOrderEnteralFormula withAdditiveType(CodeableConcept value) {
        setAdditiveType(value);
        return this;
    }

    /**
     * Sets the value of the additiveProductName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public NutritionOrderEnteralFormula withAdditiveProductName(String value) {
        setAdditiveProductName(value);
        return this;
    }

    /**
     * Sets the value of the caloricDensity property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleQuantity }
     *     
     */
    public NutritionOrderEnteralFormula withCaloricDensity(SimpleQuantity value) {
        setCaloricDensity(value);
        return this;
    }

    /**
     * Sets the value of the routeofAdministration property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public NutritionOrderEnteralFormula withRouteofAdministration(CodeableConcept value) {
        // This delegates to the setter and returns this for chaining. Passing null clears the
        // value.
        setRouteofAdministration(value);
        return this;
    }

    /**
     * Adds the given items to the list of administration
     * 
     * 
     * @param values
     *     Items to add to the list of
     *     {@link NutritionOrderAdministration }
     *     
     */
    public NutritionOrderEnteralFormula withAdministration(NutritionOrderAdministration... values) {
        // A null array is ignored and leaves the list untouched. Null elements inside a non-null
        // array are still added, and an empty array adds nothing but still returns this for
        // chaining.
        if (values!= null) {
            for (NutritionOrderAdministration value: values) {
                // Going through the getter makes sure the list exists before the first add.
                getAdministration().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given items to the list of administration
     * 
     * 
     * @param values
     *     Items to add to the list of
     *     {@link NutritionOrderAdministration }
     *     
     */
    public NutritionOrderEnteralFormula withAdministration(Collection<NutritionOrderAdministration> values) {
        // A null collection is ignored. Otherwise every element is appended in iteration order,
        // and duplicates are kept because the backing list is an ArrayList.
        if (values!= null) {
            getAdministration().addAll(values);
        }
        return this;
    }

    /**
     * Sets the value of the maxVolumeToDeliver property.
     * 
     * @param value
     *     allowed object is
     *     {@link SimpleQuantity }
     *     
     */
    public NutritionOrderEnteralFormula withMaxVolumeToDeliver(SimpleQuantity value) {
        setMaxVolumeToDeliver(value);
        return this;
    }

    /**
     * Sets the value of the administrationInstruction property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public NutritionOrderEnteralFormula withAdministrationInstruction(String value) {
        setAdministrationInstruction(value);
        return this;
    }

    @Override
    public NutritionOrderEnteralFormula withModifierExtension(Extension... values) {
        // This mirrors the administration helper, but for the inherited modifier extension list. A
        // null array is skipped, and the override narrows the return type so chained calls keep
        // this class's type.
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public NutritionOrderEnteralFormula withModifierExtension(Collection<Extension> values) {
        // A null collection is skipped. Otherwise all of its elements are added to the inherited
        // modifier extension list.
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    @Override
    public NutritionOrderEnteralFormula withExtension(Extension... values) {
        // A null array is skipped and each element is appended to the inherited extension list.
        // The override narrows the return type so the fluent chain stays on this class.
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public NutritionOrderEnteralFormula withExtension(Collection<Extension> values) {
        // A null collection is skipped. Otherwise all of its elements are added to the inherited
        // extension list.
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    @Override
    public NutritionOrderEnteralFormula withId(java.lang.String value) {
        // The override exists only so that chaining returns this class's type. The id itself is
        // stored by the inherited setter.
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test also returns false for null, so equals(null) is false without a
        // separate check. A subclass instance can pass this test, so equality toward subclasses
        // depends on the superclass and strategy comparisons below.
        if (!(object instanceof NutritionOrderEnteralFormula)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state such as id and extensions is compared first, so two formulas with
        // identical fields here still differ when their base element data differs.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final NutritionOrderEnteralFormula that = ((NutritionOrderEnteralFormula) object);
        {
            CodeableConcept lhsBaseFormulaType;
            lhsBaseFormulaType = this.getBaseFormulaType();
            CodeableConcept rhsBaseFormulaType;
            rhsBaseFormulaType = that.getBaseFormulaType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "baseFormulaType", lhsBaseFormulaType), LocatorUtils.property(thatLocator, "baseFormulaType", rhsBaseFormulaType), lhsBaseFormulaType, rhsBaseFormulaType)) {
                return false;
            }
        }
        {
            String lhsBaseFormulaProductName;
            lhsBaseFormulaProductName = this.getBaseFormulaProductName();
            String rhsBaseFormulaProductName;
            rhsBaseFormulaProductName = that.getBaseFormulaProductName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "baseFormulaProductName", lhsBaseFormulaProductName), LocatorUtils.property(thatLocator, "baseFormulaProductName", rhsBaseFormulaProductName), lhsBaseFormulaProductName, rhsBaseFormulaProductName)) {
                return false;
            }
        }
        {
            CodeableConcept lhsAdditiveType;
            lhsAdditiveType = this.getAdditiveType();
            CodeableConcept rhsAdditiveType;
            rhsAdditiveType = that.getAdditiveType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "additiveType", lhsAdditiveType), LocatorUtils.property(thatLocator, "additiveType", rhsAdditiveType), lhsAdditiveType, rhsAdditiveType)) {
                return false;
            }
        }
        {
            String lhsAdditiveProductName;
            lhsAdditiveProductName = this.getAdditiveProductName();
            String rhsAdditiveProductName;
            rhsAdditiveProductName = that.getAdditiveProductName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "additiveProductName", lhsAdditiveProductName), LocatorUtils.property(thatLocator, "additiveProductName", rhsAdditiveProductName), lhsAdditiveProductName, rhsAdditiveProductName)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsCaloricDensity;
            lhsCaloricDensity = this.getCaloricDensity();
            SimpleQuantity rhsCaloricDensity;
            rhsCaloricDensity = that.getCaloricDensity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "caloricDensity", lhsCaloricDensity), LocatorUtils.property(thatLocator, "caloricDensity", rhsCaloricDensity), lhsCaloricDensity, rhsCaloricDensity)) {
                return false;
            }
        }
        {
            CodeableConcept lhsRouteofAdministration;
            lhsRouteofAdministration = this.getRouteofAdministration();
            CodeableConcept rhsRouteofAdministration;
            rhsRouteofAdministration = that.getRouteofAdministration();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "routeofAdministration", lhsRouteofAdministration), LocatorUtils.property(thatLocator, "routeofAdministration", rhsRouteofAdministration), lhsRouteofAdministration, rhsRouteofAdministration)) {
                return false;
            }
        }
        {
            java.util.List<NutritionOrderAdministration> lhsAdministration;
            // A null list and an empty list are both normalised to null before comparing, so an
            // instance that never touched getAdministration() equals one whose list was created
            // lazily but left empty. The field is read directly rather than through the getter so
            // that comparing does not allocate a list on either side.
            lhsAdministration = ((this.administration!= null)&&(!this.administration.isEmpty()))?this.getAdministration():null;
            java.util.List<NutritionOrderAdministration> rhsAdministration;
            rhsAdministration = ((that.administration!= null)&&(!that.administration.isEmpty()))?that.getAdministration():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "administration", lhsAdministration), LocatorUtils.property(thatLocator, "administration", rhsAdministration), lhsAdministration, rhsAdministration)) {
                return false;
            }
        }
        {
            SimpleQuantity lhsMaxVolumeToDeliver;
            lhsMaxVolumeToDeliver = this.getMaxVolumeToDeliver();
            SimpleQuantity rhsMaxVolumeToDeliver;
            rhsMaxVolumeToDeliver = that.getMaxVolumeToDeliver();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxVolumeToDeliver", lhsMaxVolumeToDeliver), LocatorUtils.property(thatLocator, "maxVolumeToDeliver", rhsMaxVolumeToDeliver), lhsMaxVolumeToDeliver, rhsMaxVolumeToDeliver)) {
                return false;
            }
        }
        {
            String lhsAdministrationInstruction;
            lhsAdministrationInstruction = this.getAdministrationInstruction();
            String rhsAdministrationInstruction;
            rhsAdministrationInstruction = that.getAdministrationInstruction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "administrationInstruction", lhsAdministrationInstruction), LocatorUtils.property(thatLocator, "administrationInstruction", rhsAdministrationInstruction), lhsAdministrationInstruction, rhsAdministrationInstruction)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators are passed because no path tracking is needed for a plain comparison. The
        // field-by-field work is done by the strategy overload above.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the superclass value and folds in each field in declaration order.
        // Reordering these blocks changes the hash values produced, but not whether equal objects
        // hash alike, as long as equals compares the same fields.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            CodeableConcept theBaseFormulaType;
            theBaseFormulaType = this.getBaseFormulaType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "baseFormulaType", theBaseFormulaType), currentHashCode, theBaseFormulaType);
        }
        {
            String theBaseFormulaProductName;
            theBaseFormulaProductName = this.getBaseFormulaProductName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "baseFormulaProductName", theBaseFormulaProductName), currentHashCode, theBaseFormulaProductName);
        }
        {
            CodeableConcept theAdditiveType;
            theAdditiveType = this.getAdditiveType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "additiveType", theAdditiveType), currentHashCode, theAdditiveType);
        }
        {
            String theAdditiveProductName;
            theAdditiveProductName = this.getAdditiveProductName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "additiveProductName", theAdditiveProductName), currentHashCode, theAdditiveProductName);
        }
        {
            SimpleQuantity theCaloricDensity;
            theCaloricDensity = this.getCaloricDensity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "caloricDensity", theCaloricDensity), currentHashCode, theCaloricDensity);
        }
        {
            CodeableConcept theRouteofAdministration;
            theRouteofAdministration = this.getRouteofAdministration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "routeofAdministration", theRouteofAdministration), currentHashCode, theRouteofAdministration);
        }
        {
            java.util.List<NutritionOrderAdministration> theAdministration;
            // Uses the same null-or-empty normalisation as equals, so two instances that compare
            // equal because one has a null list and the other an empty list also produce the same
            // hash code. Changing one of the two methods without the other breaks the
            // equals/hashCode contract.
            theAdministration = ((this.administration!= null)&&(!this.administration.isEmpty()))?this.getAdministration():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "administration", theAdministration), currentHashCode, theAdministration);
        }
        {
            SimpleQuantity theMaxVolumeToDeliver;
            theMaxVolumeToDeliver = this.getMaxVolumeToDeliver();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxVolumeToDeliver", theMaxVolumeToDeliver), currentHashCode, theMaxVolumeToDeliver);
        }
        {
            String theAdministrationInstruction;
            theAdministrationInstruction = this.getAdministrationInstruction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "administrationInstruction", theAdministrationInstruction), currentHashCode, theAdministrationInstruction);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // The default JAXB strategy is used here so that this result agrees with equals(Object),
        // which uses the matching default equals strategy.
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        // The buffer is filled by append, which wraps the field list in the strategy's start and
        // end markers.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start and end markers surround the field output, and the same buffer is returned so that
        // nested objects can append into it.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this class's own fields, so the output lists base
        // element data first.
        super.appendFields(locator, buffer, strategy);
        {
            CodeableConcept theBaseFormulaType;
            theBaseFormulaType = this.getBaseFormulaType();
            strategy.appendField(locator, this, "baseFormulaType", buffer, theBaseFormulaType);
        }
        {
            String theBaseFormulaProductName;
            theBaseFormulaProductName = this.getBaseFormulaProductName();
            strategy.appendField(locator, this, "baseFormulaProductName", buffer, theBaseFormulaProductName);
        }
        {
            CodeableConcept theAdditiveType;
            theAdditiveType = this.getAdditiveType();
            strategy.appendField(locator, this, "additiveType", buffer, theAdditiveType);
        }
        {
            String theAdditiveProductName;
            theAdditiveProductName = this.getAdditiveProductName();
            strategy.appendField(locator, this, "additiveProductName", buffer, theAdditiveProductName);
        }
        {
            SimpleQuantity theCaloricDensity;
            theCaloricDensity = this.getCaloricDensity();
            strategy.appendField(locator, this, "caloricDensity", buffer, theCaloricDensity);
        }
        {
            CodeableConcept theRouteofAdministration;
            theRouteofAdministration = this.getRouteofAdministration();
            strategy.appendField(locator, this, "routeofAdministration", buffer, theRouteofAdministration);
        }
        {
            java.util.List<NutritionOrderAdministration> theAdministration;
            // An empty administration list is printed the same way as an absent one. The field is
            // read directly so that calling toString never creates the list as a side effect.
            theAdministration = ((this.administration!= null)&&(!this.administration.isEmpty()))?this.getAdministration():null;
            strategy.appendField(locator, this, "administration", buffer, theAdministration);
        }
        {
            SimpleQuantity theMaxVolumeToDeliver;
            theMaxVolumeToDeliver = this.getMaxVolumeToDeliver();
            strategy.appendField(locator, this, "maxVolumeToDeliver", buffer, theMaxVolumeToDeliver);
        }
        {
            String theAdministrationInstruction;
            theAdministrationInstruction = this.getAdministrationInstruction();
            strategy.appendField(locator, this, "administrationInstruction", buffer, theAdministrationInstruction);
        }
        return buffer;
    }

}
