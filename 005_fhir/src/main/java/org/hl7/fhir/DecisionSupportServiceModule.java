package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DecisionSupportServiceModule complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="DecisionSupportServiceModule">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}DomainResource">
 *       &lt;sequence>
 *         &lt;element name="moduleMetadata" type="{http://hl7.org/fhir}ModuleMetadata"/>
 *         &lt;element name="trigger" type="{http://hl7.org/fhir}TriggerDefinition" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="parameter" type="{http://hl7.org/fhir}ParameterDefinition" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="dataRequirement" type="{http://hl7.org/fhir}DataRequirement" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DecisionSupportServiceModule", propOrder = {
    "moduleMetadata",
    "trigger",
    "parameter",
    "dataRequirement"
})
@SuppressWarnings("all")
public class DecisionSupportServiceModule
    extends DomainResource
    implements org.jvnet.jaxb2_commons.lang.Equals, org.jvnet.jaxb2_commons.lang.HashCode, org.jvnet.jaxb2_commons.lang.ToString
{

    protected ModuleMetadata moduleMetadata;
    protected java.util.List<TriggerDefinition> trigger;
    protected java.util.List<ParameterDefinition> parameter;
    protected java.util.List<DataRequirement> dataRequirement;

    /**
     * Gets the value of the moduleMetadata property.
     *
     * @return
     *     possible object is
     *     {@link ModuleMetadata }
     *
     */
    public ModuleMetadata getModuleMetadata() {
        return moduleMetadata;
    }

    /**
     * Sets the value of the moduleMetadata property.
     *
     * @param value
     *     allowed object is
     *     {@link ModuleMetadata }
     *
     */
    public void setModuleMetadata(ModuleMetadata value) {
        this.moduleMetadata = value;
    }

    /**
     * Gets the value of the trigger property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the trigger property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTrigger().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link TriggerDefinition }
     *
     *
     */
    public java.util.List<TriggerDefinition> getTrigger() {
        // The list is created on the first call, so this getter never returns null, but calling it
        // changes the field from null to an empty list. The equals, hashCode and toString methods
        // treat both states alike.
        if (trigger == null) {
            trigger = new ArrayList<TriggerDefinition>();
        }
        return this.trigger;
    }

    /**
     * Gets the value of the parameter property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parameter property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getParameter().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ParameterDefinition }
     *
     *
     */
    public java.util.List<ParameterDefinition> getParameter() {
        // The list is created lazily, as with trigger; callers add to the returned list in place
        // because there is no setter for this property.
        if (parameter == null) {
            parameter = new ArrayList<ParameterDefinition>();
        }
        return this.parameter;
    }

    /**
     * Gets the value of the dataRequirement property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dataRequirement property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDataRequirement().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DataRequirement }
     *
     *
     */
    public java.util.List<DataRequirement> getDataRequirement() {
        // The list is created lazily, as with trigger; callers add to the returned list in place
        // because there is no setter for this property.
        if (dataRequirement == null) {
            dataRequirement = new ArrayList<DataRequirement>();
        }
        return this.dataRequirement;
    }

    public DecisionSupportServiceModule withModuleMetadata(ModuleMetadata value) {
        setModuleMetadata(value);
        return this;
    }

    // A null array is ignored, but null elements inside it are added as they are. Items are
    // appended to any already present and never replace them.
    public DecisionSupportServiceModule withTrigger(TriggerDefinition... values) {
        if (values!= null) {
            for (TriggerDefinition value: values) {
                getTrigger().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element is appended in the collection's
    // iteration order.
    public DecisionSupportServiceModule withTrigger(Collection<TriggerDefinition> values) {
        if (values!= null) {
            getTrigger().addAll(values);
        }
        return this;
    }

    public DecisionSupportServiceModule withParameter(ParameterDefinition... values) {
        if (values!= null) {
            for (ParameterDefinition value: values) {
                getParameter().add(value);
            }
        }
        return this;
    }

    public DecisionSupportServiceModule withParameter(Collection<ParameterDefinition> values) {
        if (values!= null) {
            getParameter().addAll(values);
        }
        return this;
    }

    public DecisionSupportServiceModule withDataRequirement(DataRequirement... values) {
        if (values!= null) {
            for (DataRequirement value: values) {
                getDataRequirement().add(value);
            }
        }
        return this;
    }

    public DecisionSupportServiceModule withDataRequirement(Collection<DataRequirement> values) {
        if (values!= null) {
            getDataRequirement().addAll(values);
        }
        return this;
    }

    // The return type is narrowed to this class so that chained calls keep access to the
    // module-specific with-methods.
    @Override
    public DecisionSupportServiceModule withText(Narrative value) {
        setText(value);
        return this;
    }

    @Override
    public DecisionSupportServiceModule withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    @Override
    public DecisionSupportServiceModule withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    @Override
    public DecisionSupportServiceModule withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public DecisionSupportServiceModule withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    @Override
    public DecisionSupportServiceModule withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public DecisionSupportServiceModule withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    @Override
    public DecisionSupportServiceModule withId(org.hl7.fhir.Id value) {
        setId(value);
        return this;
    }

    @Override
    public DecisionSupportServiceModule withMeta(org.hl7.fhir.Meta value) {
        setMeta(value);
        return this;
    }

    @Override
    public DecisionSupportServiceModule withImplicitRules(org.hl7.fhir.Uri value) {
        setImplicitRules(value);
        return this;
    }

    @Override
    public DecisionSupportServiceModule withLanguage(org.hl7.fhir.Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(org.jvnet.jaxb2_commons.locator.ObjectLocator thisLocator, org.jvnet.jaxb2_commons.locator.ObjectLocator thatLocator, Object object, org.jvnet.jaxb2_commons.lang.EqualsStrategy strategy) {
        // The instanceof check comes first, so a null argument or a foreign type returns false
        // before the cast below; the identity check after it is only a shortcut.
        if (!(object instanceof DecisionSupportServiceModule)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited resource fields are compared first, and any difference there ends the
        // comparison before the module fields are checked.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because the instanceof check above has already passed.
        final DecisionSupportServiceModule that = ((DecisionSupportServiceModule) object);
        {
            ModuleMetadata lhsModuleMetadata;
            lhsModuleMetadata = this.getModuleMetadata();
            ModuleMetadata rhsModuleMetadata;
            rhsModuleMetadata = that.getModuleMetadata();
            // Locator paths are built from the property name, so a strategy that reports
            // mismatches can tell which field differed.
            if (!strategy.equals(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thisLocator, "moduleMetadata", lhsModuleMetadata), org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thatLocator, "moduleMetadata", rhsModuleMetadata), lhsModuleMetadata, rhsModuleMetadata)) {
                return false;
            }
        }
        {
            java.util.List<TriggerDefinition> lhsTrigger;
            // A null or empty trigger list is folded to null before comparing, so an instance
            // whose list was never touched equals one whose list was created by getTrigger() but
            // left empty. The hashCode and appendFields methods use the same folding, which keeps
            // equal objects hashing alike.
            lhsTrigger = ((this.trigger!= null)&&(!this.trigger.isEmpty())?this.getTrigger():null);
            java.util.List<TriggerDefinition> rhsTrigger;
            rhsTrigger = ((that.trigger!= null)&&(!that.trigger.isEmpty())?that.getTrigger():null);
            if (!strategy.equals(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thisLocator, "trigger", lhsTrigger), org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thatLocator, "trigger", rhsTrigger), lhsTrigger, rhsTrigger)) {
                return false;
            }
        }
        {
            java.util.List<ParameterDefinition> lhsParameter;
            lhsParameter = ((this.parameter!= null)&&(!this.parameter.isEmpty())?this.getParameter():null);
            java.util.List<ParameterDefinition> rhsParameter;
            rhsParameter = ((that.parameter!= null)&&(!that.parameter.isEmpty())?that.getParameter():null);
            if (!strategy.equals(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thisLocator, "parameter", lhsParameter), org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thatLocator, "parameter", rhsParameter), lhsParameter, rhsParameter)) {
                return false;
            }
        }
        {
            java.util.List<DataRequirement> lhsDataRequirement;
            // The raw field is checked before calling the getter, so comparing never allocates a
            // list on either object as a side effect.
            lhsDataRequirement = ((this.dataRequirement!= null)&&(!this.dataRequirement.isEmpty())?this.getDataRequirement():null);
            java.util.List<DataRequirement> rhsDataRequirement;
            rhsDataRequirement = ((that.dataRequirement!= null)&&(!that.dataRequirement.isEmpty())?that.getDataRequirement():null);
            if (!strategy.equals(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thisLocator, "dataRequirement", lhsDataRequirement), org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(thatLocator, "dataRequirement", rhsDataRequirement), lhsDataRequirement, rhsDataRequirement)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final org.jvnet.jaxb2_commons.lang.EqualsStrategy strategy = org.jvnet.jaxb2_commons.lang.JAXBEqualsStrategy.INSTANCE;
        // Null locators make this a plain value comparison with the shared JAXB strategy, and it
        // agrees with hashCode() because both delegate to the strategy-based forms.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(org.jvnet.jaxb2_commons.locator.ObjectLocator locator, org.jvnet.jaxb2_commons.lang.HashCodeStrategy strategy) {
        // Each field is folded into the running code in the same order as in equals: the inherited
        // fields first, then moduleMetadata, trigger, parameter and dataRequirement.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            ModuleMetadata theModuleMetadata;
            theModuleMetadata = this.getModuleMetadata();
            currentHashCode = strategy.hashCode(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(locator, "moduleMetadata", theModuleMetadata), currentHashCode, theModuleMetadata);
        }
        {
            java.util.List<TriggerDefinition> theTrigger;
            // The empty list is folded to null here just as in equals; if one side stopped doing
            // this, two equal objects could hash differently.
            theTrigger = ((this.trigger!= null)&&(!this.trigger.isEmpty())?this.getTrigger():null);
            currentHashCode = strategy.hashCode(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(locator, "trigger", theTrigger), currentHashCode, theTrigger);
        }
        {
            java.util.List<ParameterDefinition> theParameter;
            theParameter = ((this.parameter!= null)&&(!this.parameter.isEmpty())?this.getParameter():null);
            currentHashCode = strategy.hashCode(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(locator, "parameter", theParameter), currentHashCode, theParameter);
        }
        {
            java.util.List<DataRequirement> theDataRequirement;
            theDataRequirement = ((this.dataRequirement!= null)&&(!this.dataRequirement.isEmpty())?this.getDataRequirement():null);
            currentHashCode = strategy.hashCode(org.jvnet.jaxb2_commons.locator.util.LocatorUtils.property(locator, "dataRequirement", theDataRequirement), currentHashCode, theDataRequirement);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final org.jvnet.jaxb2_commons.lang.HashCodeStrategy strategy = org.jvnet.jaxb2_commons.lang.JAXBHashCodeStrategy.INSTANCE;
        // A null locator means no path tracking. The result is computed from content each time, so
        // it changes when the lists change, which matters if the object sits in a hash set or
        // serves as a map key.
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        final org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy = org.jvnet.jaxb2_commons.lang.JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(org.jvnet.jaxb2_commons.locator.ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        // The start and end markers wrap the field list; appendFields can be called on its own by
        // a subclass that adds its own fields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(org.jvnet.jaxb2_commons.locator.ObjectLocator locator, StringBuilder buffer, org.jvnet.jaxb2_commons.lang.ToStringStrategy strategy) {
        // Inherited fields are written before this class's fields, so they appear first in the
        // output.
        super.appendFields(locator, buffer, strategy);
        {
            ModuleMetadata theModuleMetadata;
            theModuleMetadata = this.getModuleMetadata();
            strategy.appendField(locator, this, "moduleMetadata", buffer, theModuleMetadata);
        }
        {
            java.util.List<TriggerDefinition> theTrigger;
            // An empty list is shown the same way as an absent one, which is consistent with
            // equals treating the two as equal.
            theTrigger = ((this.trigger!= null)&&(!this.trigger.isEmpty())?this.getTrigger():null);
            strategy.appendField(locator, this, "trigger", buffer, theTrigger);
        }
        {
            java.util.List<ParameterDefinition> theParameter;
            theParameter = ((this.parameter!= null)&&(!this.parameter.isEmpty())?this.getParameter():null);
            strategy.appendField(locator, this, "parameter", buffer, theParameter);
        }
        {
            java.util.List<DataRequirement> theDataRequirement;
            theDataRequirement = ((this.dataRequirement!= null)&&(!this.dataRequirement.isEmpty())?this.getDataRequirement():null);
            strategy.appendField(locator, this, "dataRequirement", buffer, theDataRequirement);
        }
        return buffer;
    }

}
