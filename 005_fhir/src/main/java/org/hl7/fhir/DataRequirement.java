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
 * <p>Java class for DataRequirement complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataRequirement">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}Element">
 *       &lt;sequence>
 *         &lt;element name="type" type="{http://hl7.org/fhir}code"/>
 *         &lt;element name="profile" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="mustSupport" type="{http://hl7.org/fhir}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="codeFilter" type="{http://hl7.org/fhir}DataRequirement.CodeFilter" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="dateFilter" type="{http://hl7.org/fhir}DataRequirement.DateFilter" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRequirement", propOrder = {
    "type",
    "profile",
    "mustSupport",
    "codeFilter",
    "dateFilter"
})
public class DataRequirement
    extends Element
    implements Equals, HashCode, ToString
{

    // The schema marks type as required, but the setter still accepts null; such an object can be
    // built and compared here but may not match the schema when marshalled.
    @XmlElement(required = true)
    protected Code type;
    protected Reference profile;
    // The three list fields stay null until their getter or a with method first touches them;
    // equals, hashCode and appendFields count null and empty as the same.
    protected java.util.List<String> mustSupport;
    protected java.util.List<DataRequirementCodeFilter> codeFilter;
    protected java.util.List<DataRequirementDateFilter> dateFilter;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link Code }
     *     
     */
    public Code getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link Code }
     *     
     */
    public void setType(Code value) {
        this.type = value;
    }

    /**
     * Gets the value of the profile property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getProfile() {
        return profile;
    }

    /**
     * Sets the value of the profile property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setProfile(Reference value) {
        this.profile = value;
    }

    /**
     * Gets the value of the mustSupport property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the mustSupport property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMustSupport().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public java.util.List<String> getMustSupport() {
        // The list is created on first access, so callers always get a list that is stored on this
        // object. Adding to the returned list changes this object's state.
        if (mustSupport == null) {
            mustSupport = new ArrayList<String>();
        }
        return this.mustSupport;
    }

    /**
     * Gets the value of the codeFilter property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the codeFilter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCodeFilter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRequirementCodeFilter }
     * 
     * 
     */
    public java.util.List<DataRequirementCodeFilter> getCodeFilter() {
        if (codeFilter == null) {
            codeFilter = new ArrayList<DataRequirementCodeFilter>();
        }
        return this.codeFilter;
    }

    /**
     * Gets the value of the dateFilter property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dateFilter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDateFilter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRequirementDateFilter }
     * 
     * 
     */
    public java.util.List<DataRequirementDateFilter> getDateFilter() {
        if (dateFilter == null) {
            dateFilter = new ArrayList<DataRequirementDateFilter>();
        }
        return this.dateFilter;
    }

    // Returns this so that calls can be chained; the other with methods do the same.
    public DataRequirement withType(Code value) {
        setType(value);
        return this;
    }

    public DataRequirement withProfile(Reference value) {
        setProfile(value);
        return this;
    }

    // A null array is ignored. Null items inside a non-null array are still added one by one.
    // Items are appended after any existing entries, so repeated calls add duplicates.
    public DataRequirement withMustSupport(String... values) {
        if (values!= null) {
            for (String value: values) {
                getMustSupport().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. A non-null one is appended in its own iteration order,
    // including any null or duplicate items.
    public DataRequirement withMustSupport(Collection<String> values) {
        if (values!= null) {
            getMustSupport().addAll(values);
        }
        return this;
    }

    // The same rules apply as for withMustSupport: a null array adds nothing, and each item is
    // appended in order.
    public DataRequirement withCodeFilter(DataRequirementCodeFilter... values) {
        if (values!= null) {
            for (DataRequirementCodeFilter value: values) {
                getCodeFilter().add(value);
            }
        }
        return this;
    }

    public DataRequirement withCodeFilter(Collection<DataRequirementCodeFilter> values) {
        if (values!= null) {
            getCodeFilter().addAll(values);
        }
        return this;
    }

    public DataRequirement withDateFilter(DataRequirementDateFilter... values) {
        if (values!= null) {
            for (DataRequirementDateFilter value: values) {
                getDateFilter().add(value);
            }
        }
        return this;
    }

    public DataRequirement withDateFilter(Collection<DataRequirementDateFilter> values) {
        if (values!= null) {
            getDateFilter().addAll(values);
        }
        return this;
    }

    // This override only narrows the return type to DataRequirement so chains can continue after
    // extension calls; it adds to the list inherited from Element.
    @Override
    public DataRequirement withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public DataRequirement withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // This override narrows the return type for chaining; the id itself is stored by Element.
    @Override
    public DataRequirement withId(java.lang.String value) {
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
        // The instanceof test runs before the identity test, so a null argument returns false
        // without touching any field.
        if (!(object instanceof DataRequirement)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited Element state such as id and extensions must match first; a subclass field is
        // never compared if the base part differs.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // Each field below is compared through the strategy with a locator naming the property.
        // This lets the strategy report which path differed, and nested values are compared with
        // the same strategy.
        final DataRequirement that = ((DataRequirement) object);
        {
            Code lhsType;
            lhsType = this.getType();
            Code rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Reference lhsProfile;
            lhsProfile = this.getProfile();
            Reference rhsProfile;
            rhsProfile = that.getProfile();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "profile", lhsProfile), LocatorUtils.property(thatLocator, "profile", rhsProfile), lhsProfile, rhsProfile)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsMustSupport;
            // A null list and an empty list are both turned into null before comparison. For
            // example, an object whose getMustSupport() was only read is still equal to one where
            // it never was. Reading the field directly avoids creating the list as a side effect.
            lhsMustSupport = ((this.mustSupport!= null)&&(!this.mustSupport.isEmpty())?this.getMustSupport():null);
            java.util.List<String> rhsMustSupport;
            rhsMustSupport = ((that.mustSupport!= null)&&(!that.mustSupport.isEmpty())?that.getMustSupport():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "mustSupport", lhsMustSupport), LocatorUtils.property(thatLocator, "mustSupport", rhsMustSupport), lhsMustSupport, rhsMustSupport)) {
                return false;
            }
        }
        {
            java.util.List<DataRequirementCodeFilter> lhsCodeFilter;
            lhsCodeFilter = ((this.codeFilter!= null)&&(!this.codeFilter.isEmpty())?this.getCodeFilter():null);
            java.util.List<DataRequirementCodeFilter> rhsCodeFilter;
            rhsCodeFilter = ((that.codeFilter!= null)&&(!that.codeFilter.isEmpty())?that.getCodeFilter():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "codeFilter", lhsCodeFilter), LocatorUtils.property(thatLocator, "codeFilter", rhsCodeFilter), lhsCodeFilter, rhsCodeFilter)) {
                return false;
            }
        }
        {
            java.util.List<DataRequirementDateFilter> lhsDateFilter;
            lhsDateFilter = ((this.dateFilter!= null)&&(!this.dateFilter.isEmpty())?this.getDateFilter():null);
            java.util.List<DataRequirementDateFilter> rhsDateFilter;
            rhsDateFilter = ((that.dateFilter!= null)&&(!that.dateFilter.isEmpty())?that.getDateFilter():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dateFilter", lhsDateFilter), LocatorUtils.property(thatLocator, "dateFilter", rhsDateFilter), lhsDateFilter, rhsDateFilter)) {
                return false;
            }
        }
        // All five properties matched, in the same order as propOrder.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // The plain Object overload passes null locators, so no property path is tracked.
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
        // The hash starts from the Element part and folds in each field in a fixed order.
        // Reordering these blocks changes every hash value, though equal objects still stay equal
        // in hash.
        currentHashCode = super.hashCode(locator, strategy);
        {
            Code theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Reference theProfile;
            theProfile = this.getProfile();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "profile", theProfile), currentHashCode, theProfile);
        }
        {
            java.util.List<String> theMustSupport;
            // The null-versus-empty collapse must mirror equals. Otherwise two equal objects, one
            // with an empty list and one with none, would hash differently.
            theMustSupport = ((this.mustSupport!= null)&&(!this.mustSupport.isEmpty())?this.getMustSupport():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "mustSupport", theMustSupport), currentHashCode, theMustSupport);
        }
        {
            java.util.List<DataRequirementCodeFilter> theCodeFilter;
            theCodeFilter = ((this.codeFilter!= null)&&(!this.codeFilter.isEmpty())?this.getCodeFilter():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "codeFilter", theCodeFilter), currentHashCode, theCodeFilter);
        }
        {
            java.util.List<DataRequirementDateFilter> theDateFilter;
            theDateFilter = ((this.dateFilter!= null)&&(!this.dateFilter.isEmpty())?this.getDateFilter():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dateFilter", theDateFilter), currentHashCode, theDateFilter);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // The null locator means the output starts at this object with no enclosing property path.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start and end markers wrap the field list; subclasses extend appendFields rather
        // than this method.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Element fields are written first, then this class's fields in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            Code theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Reference theProfile;
            theProfile = this.getProfile();
            strategy.appendField(locator, this, "profile", buffer, theProfile);
        }
        {
            java.util.List<String> theMustSupport;
            // Empty lists are printed as null, matching how equals treats them, and the lazy list
            // is not created just for printing.
            theMustSupport = ((this.mustSupport!= null)&&(!this.mustSupport.isEmpty())?this.getMustSupport():null);
            strategy.appendField(locator, this, "mustSupport", buffer, theMustSupport);
        }
        {
            java.util.List<DataRequirementCodeFilter> theCodeFilter;
            theCodeFilter = ((this.codeFilter!= null)&&(!this.codeFilter.isEmpty())?this.getCodeFilter():null);
            strategy.appendField(locator, this, "codeFilter", buffer, theCodeFilter);
        }
        {
            java.util.List<DataRequirementDateFilter> theDateFilter;
            theDateFilter = ((this.dateFilter!= null)&&(!this.dateFilter.isEmpty())?this.getDateFilter():null);
            strategy.appendField(locator, this, "dateFilter", buffer, theDateFilter);
        }
        return buffer;
    }

}
