package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * Describes a required data item for evaluation in terms of the type of data, and optional code or date-based filters of the data.
 * 
 * <p>Java class for DataRequirement.CodeFilter complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataRequirement.CodeFilter">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}Element">
 *       &lt;sequence>
 *         &lt;element name="path" type="{http://hl7.org/fhir}string"/>
 *         &lt;element name="valueSetString" type="{http://hl7.org/fhir}string" minOccurs="0"/>
 *         &lt;element name="valueSetReference" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="valueCode" type="{http://hl7.org/fhir}code" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="valueCoding" type="{http://hl7.org/fhir}Coding" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="valueCodeableConcept" type="{http://hl7.org/fhir}CodeableConcept" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRequirement.CodeFilter", propOrder = {
    "path",
    "valueSetString",
    "valueSetReference",
    "valueCode",
    "valueCoding",
    "valueCodeableConcept"
})
public class DataRequirementCodeFilter
    extends Element
    implements Equals, HashCode, ToString
{

    // The schema requires path, but nothing here enforces it; a null path is kept, compared and
    // hashed like any other value.
    @XmlElement(required = true)
    protected String path;
    // valueSetString and valueSetReference are two independent fields. Nothing here stops both
    // being set at once, and each takes part in equals separately.
    protected String valueSetString;
    protected Reference valueSetReference;
    // These lists are null until first accessed through their getter or a with method.
    protected java.util.List<Code> valueCode;
    protected java.util.List<Coding> valueCoding;
    protected java.util.List<CodeableConcept> valueCodeableConcept;

    /**
     * Gets the value of the path property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the valueSetString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValueSetString() {
        return valueSetString;
    }

    /**
     * Sets the value of the valueSetString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValueSetString(String value) {
        this.valueSetString = value;
    }

    /**
     * Gets the value of the valueSetReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getValueSetReference() {
        return valueSetReference;
    }

    /**
     * Sets the value of the valueSetReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setValueSetReference(Reference value) {
        this.valueSetReference = value;
    }

    /**
     * Gets the value of the valueCode property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the valueCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValueCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Code }
     * 
     * 
     */
    public java.util.List<Code> getValueCode() {
        // The list is created lazily and the same instance is returned on later calls. Changes
        // made through it change equality and the hash of this filter.
        if (valueCode == null) {
            valueCode = new ArrayList<Code>();
        }
        return this.valueCode;
    }

    /**
     * Gets the value of the valueCoding property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the valueCoding property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValueCoding().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getValueCoding() {
        // The same lazy creation applies; code that reads the field directly must handle null.
        if (valueCoding == null) {
            valueCoding = new ArrayList<Coding>();
        }
        return this.valueCoding;
    }

    /**
     * Gets the value of the valueCodeableConcept property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the valueCodeableConcept property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getValueCodeableConcept().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     * 
     * 
     */
    public java.util.List<CodeableConcept> getValueCodeableConcept() {
        // The same lazy creation applies. Calling this getter only to check for contents leaves an
        // empty list behind, which equality still treats as absent.
        if (valueCodeableConcept == null) {
            valueCodeableConcept = new ArrayList<CodeableConcept>();
        }
        return this.valueCodeableConcept;
    }

    // This sets path and returns this for chaining; null is accepted.
    public DataRequirementCodeFilter withPath(String value) {
        setPath(value);
        return this;
    }

    // This replaces any earlier value set string; it does not clear valueSetReference.
    public DataRequirementCodeFilter withValueSetString(String value) {
        setValueSetString(value);
        return this;
    }

    // This replaces any earlier value set reference; it does not clear valueSetString.
    public DataRequirementCodeFilter withValueSetReference(Reference value) {
        setValueSetReference(value);
        return this;
    }

    // A null array is ignored. Null items in the array are appended as they are, and existing
    // entries are kept, so repeated calls accumulate.
    public DataRequirementCodeFilter withValueCode(Code... values) {
        if (values!= null) {
            for (Code value: values) {
                getValueCode().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise every item is appended in iteration order, including
    // duplicates.
    public DataRequirementCodeFilter withValueCode(Collection<Code> values) {
        if (values!= null) {
            getValueCode().addAll(values);
        }
        return this;
    }

    // The same accumulate rules apply as for withValueCode.
    public DataRequirementCodeFilter withValueCoding(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getValueCoding().add(value);
            }
        }
        return this;
    }

    public DataRequirementCodeFilter withValueCoding(Collection<Coding> values) {
        if (values!= null) {
            getValueCoding().addAll(values);
        }
        return this;
    }

    // The same accumulate rules apply: nothing is replaced, and a null array is skipped.
    public DataRequirementCodeFilter withValueCodeableConcept(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getValueCodeableConcept().add(value);
            }
        }
        return this;
    }

    public DataRequirementCodeFilter withValueCodeableConcept(Collection<CodeableConcept> values) {
        if (values!= null) {
            getValueCodeableConcept().addAll(values);
        }
        return this;
    }

    // This narrows the return type so a chain keeps the DataRequirementCodeFilter type; items go
    // into the Element extension list.
    @Override
    public DataRequirementCodeFilter withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public DataRequirementCodeFilter withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // This narrows the return type only; id storage is inherited.
    @Override
    public DataRequirementCodeFilter withId(java.lang.String value) {
        setId(value);
        return this;
    }

    /**
     * Generate a true equals method that supports null-safe recursive behavior, sub-class properties, and the XJC Equals plugin performance optimizations.
     * 
     * 
     */
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Exact subclasses also pass this test, so equality relies on each subclass overriding
        // this method consistently.
        if (!(object instanceof DataRequirementCodeFilter)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The base Element fields are checked before any filter field.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DataRequirementCodeFilter that = ((DataRequirementCodeFilter) object);
        {
            // Comparison short-circuits on the first differing property, in propOrder order.
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "path", lhsPath), LocatorUtils.property(thatLocator, "path", rhsPath), lhsPath, rhsPath)) {
                return false;
            }
        }
        {
            String lhsValueSetString;
            lhsValueSetString = this.getValueSetString();
            String rhsValueSetString;
            rhsValueSetString = that.getValueSetString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueSetString", lhsValueSetString), LocatorUtils.property(thatLocator, "valueSetString", rhsValueSetString), lhsValueSetString, rhsValueSetString)) {
                return false;
            }
        }
        {
            Reference lhsValueSetReference;
            lhsValueSetReference = this.getValueSetReference();
            Reference rhsValueSetReference;
            rhsValueSetReference = that.getValueSetReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueSetReference", lhsValueSetReference), LocatorUtils.property(thatLocator, "valueSetReference", rhsValueSetReference), lhsValueSetReference, rhsValueSetReference)) {
                return false;
            }
        }
        {
            java.util.List<Code> lhsValueCode;
            // The null check reads the field rather than the getter, so comparing never allocates
            // a list. A null list and an empty list both compare as null.
            lhsValueCode = ((this.valueCode!= null)&&(!this.valueCode.isEmpty())?this.getValueCode():null);
            java.util.List<Code> rhsValueCode;
            rhsValueCode = ((that.valueCode!= null)&&(!that.valueCode.isEmpty())?that.getValueCode():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCode", lhsValueCode), LocatorUtils.property(thatLocator, "valueCode", rhsValueCode), lhsValueCode, rhsValueCode)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsValueCoding;
            lhsValueCoding = ((this.valueCoding!= null)&&(!this.valueCoding.isEmpty())?this.getValueCoding():null);
            java.util.List<Coding> rhsValueCoding;
            rhsValueCoding = ((that.valueCoding!= null)&&(!that.valueCoding.isEmpty())?that.getValueCoding():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCoding", lhsValueCoding), LocatorUtils.property(thatLocator, "valueCoding", rhsValueCoding), lhsValueCoding, rhsValueCoding)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsValueCodeableConcept;
            lhsValueCodeableConcept = ((this.valueCodeableConcept!= null)&&(!this.valueCodeableConcept.isEmpty())?this.getValueCodeableConcept():null);
            java.util.List<CodeableConcept> rhsValueCodeableConcept;
            rhsValueCodeableConcept = ((that.valueCodeableConcept!= null)&&(!that.valueCodeableConcept.isEmpty())?that.getValueCodeableConcept():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCodeableConcept", lhsValueCodeableConcept), LocatorUtils.property(thatLocator, "valueCodeableConcept", rhsValueCodeableConcept), lhsValueCodeableConcept, rhsValueCodeableConcept)) {
                return false;
            }
        }
        // All six properties and the base part matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    /**
     * Generate a hash code method that supports null-safe recursive behavior, sub-class properties, and the XJC HashCode plugin performance optimizations.
     * 
     */
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode;
        // The seed comes from Element; each property then folds into the running value in a fixed
        // order.
        currentHashCode = super.hashCode(locator, strategy);
        {
            String thePath;
            thePath = this.getPath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "path", thePath), currentHashCode, thePath);
        }
        {
            String theValueSetString;
            theValueSetString = this.getValueSetString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueSetString", theValueSetString), currentHashCode, theValueSetString);
        }
        {
            Reference theValueSetReference;
            theValueSetReference = this.getValueSetReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueSetReference", theValueSetReference), currentHashCode, theValueSetReference);
        }
        {
            java.util.List<Code> theValueCode;
            // This collapses an empty list to null, as equals does, which keeps hashCode
            // consistent with equals for filters whose list was touched but never filled.
            theValueCode = ((this.valueCode!= null)&&(!this.valueCode.isEmpty())?this.getValueCode():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCode", theValueCode), currentHashCode, theValueCode);
        }
        {
            java.util.List<Coding> theValueCoding;
            theValueCoding = ((this.valueCoding!= null)&&(!this.valueCoding.isEmpty())?this.getValueCoding():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCoding", theValueCoding), currentHashCode, theValueCoding);
        }
        {
            java.util.List<CodeableConcept> theValueCodeableConcept;
            theValueCodeableConcept = ((this.valueCodeableConcept!= null)&&(!this.valueCodeableConcept.isEmpty())?this.getValueCodeableConcept():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCodeableConcept", theValueCodeableConcept), currentHashCode, theValueCodeableConcept);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // The default strategy and a null locator give the hash used by hash-based collections;
        // changing any field after insertion moves the entry.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // A null locator starts the description at this object.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields come first, then the six filter properties in schema order.
        super.appendFields(locator, buffer, strategy);
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            String theValueSetString;
            theValueSetString = this.getValueSetString();
            strategy.appendField(locator, this, "valueSetString", buffer, theValueSetString);
        }
        {
            Reference theValueSetReference;
            theValueSetReference = this.getValueSetReference();
            strategy.appendField(locator, this, "valueSetReference", buffer, theValueSetReference);
        }
        {
            java.util.List<Code> theValueCode;
            // Empty lists are printed as null, so an untouched filter and a touched-but-empty one
            // print the same.
            theValueCode = ((this.valueCode!= null)&&(!this.valueCode.isEmpty())?this.getValueCode():null);
            strategy.appendField(locator, this, "valueCode", buffer, theValueCode);
        }
        {
            java.util.List<Coding> theValueCoding;
            theValueCoding = ((this.valueCoding!= null)&&(!this.valueCoding.isEmpty())?this.getValueCoding():null);
            strategy.appendField(locator, this, "valueCoding", buffer, theValueCoding);
        }
        {
            java.util.List<CodeableConcept> theValueCodeableConcept;
            theValueCodeableConcept = ((this.valueCodeableConcept!= null)&&(!this.valueCodeableConcept.isEmpty())?this.getValueCodeableConcept():null);
            strategy.appendField(locator, this, "valueCodeableConcept", buffer, theValueCodeableConcept);
        }
        return buffer;
    }

}
