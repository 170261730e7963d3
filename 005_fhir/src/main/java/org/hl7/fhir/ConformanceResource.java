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
 * Identifies a resource that is supported by the server
 * 
 * <p>Java class for Conformance.Resource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Conformance.Resource">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}BackboneElement">
 *       &lt;sequence>
 *         &lt;element name="type" type="{http://hl7.org/fhir}code"/>
 *         &lt;element name="profile" type="{http://hl7.org/fhir}Reference" minOccurs="0"/>
 *         &lt;element name="interaction" type="{http://hl7.org/fhir}Conformance.Interaction" maxOccurs="unbounded"/>
 *         &lt;element name="versioning" type="{http://hl7.org/fhir}ResourceVersionPolicy" minOccurs="0"/>
 *         &lt;element name="readHistory" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="updateCreate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="conditionalCreate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="conditionalUpdate" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *         &lt;element name="conditionalDelete" type="{http://hl7.org/fhir}ConditionalDeleteStatus" minOccurs="0"/>
 *         &lt;element name="searchInclude" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="searchRevInclude" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="searchParam" type="{http://hl7.org/fhir}Conformance.SearchParam" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Conformance.Resource", propOrder = {
    "type",
    "profile",
    "interaction",
    "versioning",
    "readHistory",
    "updateCreate",
    "conditionalCreate",
    "conditionalUpdate",
    "conditionalDelete",
    "searchInclude",
    "searchRevInclude",
    "searchParam"
})
public class ConformanceResource
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // The annotation marks type as required in the schema, but setType accepts null without any
    // check. Whether type is present is the caller's responsibility.
    @XmlElement(required = true)
    protected Code type;
    protected Reference profile;
    // Interaction is required by the schema and allows any number of entries, but nothing here
    // enforces at least one entry. An empty list is also treated as absent in equals, hashCode and
    // toString.
    @XmlElement(required = true)
    protected java.util.List<ConformanceInteraction> interaction;
    protected ResourceVersionPolicy versioning;
    // The Boolean wrapper keeps three states. A null value means the element was absent, which is
    // distinct from an explicit false and compares unequal to it.
    protected Boolean readHistory;
    protected Boolean updateCreate;
    protected Boolean conditionalCreate;
    protected Boolean conditionalUpdate;
    protected ConditionalDeleteStatus conditionalDelete;
    protected java.util.List<String> searchInclude;
    protected java.util.List<String> searchRevInclude;
    protected java.util.List<ConformanceSearchParam> searchParam;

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
     * Gets the value of the interaction property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the interaction property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getInteraction().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ConformanceInteraction }
     * 
     * 
     */
    public java.util.List<ConformanceInteraction> getInteraction() {
        // The list is created lazily, so this getter never returns null. It returns the live list,
        // and callers add to it directly because there is no setter. Calling the getter alone
        // turns a null field into an empty list, which equals and hashCode treat as unchanged.
        if (interaction == null) {
            interaction = new ArrayList<ConformanceInteraction>();
        }
        return this.interaction;
    }

    /**
     * Gets the value of the versioning property.
     * 
     * @return
     *     possible object is
     *     {@link ResourceVersionPolicy }
     *     
     */
    public ResourceVersionPolicy getVersioning() {
        return versioning;
    }

    /**
     * Sets the value of the versioning property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceVersionPolicy }
     *     
     */
    public void setVersioning(ResourceVersionPolicy value) {
        this.versioning = value;
    }

    /**
     * Gets the value of the readHistory property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getReadHistory() {
        return readHistory;
    }

    /**
     * Sets the value of the readHistory property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadHistory(Boolean value) {
        this.readHistory = value;
    }

    /**
     * Gets the value of the updateCreate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getUpdateCreate() {
        return updateCreate;
    }

    /**
     * Sets the value of the updateCreate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUpdateCreate(Boolean value) {
        this.updateCreate = value;
    }

    /**
     * Gets the value of the conditionalCreate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getConditionalCreate() {
        return conditionalCreate;
    }

    /**
     * Sets the value of the conditionalCreate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setConditionalCreate(Boolean value) {
        this.conditionalCreate = value;
    }

    /**
     * Gets the value of the conditionalUpdate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getConditionalUpdate() {
        return conditionalUpdate;
    }

    /**
     * Sets the value of the conditionalUpdate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setConditionalUpdate(Boolean value) {
        this.conditionalUpdate = value;
    }

    /**
     * Gets the value of the conditionalDelete property.
     * 
     * @return
     *     possible object is
     *     {@link ConditionalDeleteStatus }
     *     
     */
    public ConditionalDeleteStatus getConditionalDelete() {
        return conditionalDelete;
    }

    /**
     * Sets the value of the conditionalDelete property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConditionalDeleteStatus }
     *     
     */
    public void setConditionalDelete(ConditionalDeleteStatus value) {
        this.conditionalDelete = value;
    }

    /**
     * Gets the value of the searchInclude property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the searchInclude property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSearchInclude().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public java.util.List<String> getSearchInclude() {
        if (searchInclude == null) {
            searchInclude = new ArrayList<String>();
        }
        return this.searchInclude;
    }

    /**
     * Gets the value of the searchRevInclude property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the searchRevInclude property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSearchRevInclude().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public java.util.List<String> getSearchRevInclude() {
        if (searchRevInclude == null) {
            searchRevInclude = new ArrayList<String>();
        }
        return this.searchRevInclude;
    }

    /**
     * Gets the value of the searchParam property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the searchParam property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSearchParam().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ConformanceSearchParam }
     * 
     * 
     */
    public java.util.List<ConformanceSearchParam> getSearchParam() {
        if (searchParam == null) {
            searchParam = new ArrayList<ConformanceSearchParam>();
        }
        return this.searchParam;
    }

    // The fluent setters replace the current value, null included, and return this so calls can be
    // chained.
    public ConformanceResource withType(Code value) {
        setType(value);
        return this;
    }

    public ConformanceResource withProfile(Reference value) {
        setProfile(value);
        return this;
    }

    public ConformanceResource withInteraction(ConformanceInteraction... values) {
        // A null varargs array is ignored and the call still returns this. Null elements inside a
        // non-null array are added to the list as they are. Repeated calls append, so entries are
        // never replaced or removed.
        if (values!= null) {
            for (ConformanceInteraction value: values) {
                getInteraction().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. Otherwise every element is appended after the existing
    // entries, keeping the collection's iteration order, and duplicates are kept.
    public ConformanceResource withInteraction(Collection<ConformanceInteraction> values) {
        if (values!= null) {
            getInteraction().addAll(values);
        }
        return this;
    }

    public ConformanceResource withVersioning(ResourceVersionPolicy value) {
        setVersioning(value);
        return this;
    }

    public ConformanceResource withReadHistory(Boolean value) {
        setReadHistory(value);
        return this;
    }

    public ConformanceResource withUpdateCreate(Boolean value) {
        setUpdateCreate(value);
        return this;
    }

    public ConformanceResource withConditionalCreate(Boolean value) {
        setConditionalCreate(value);
        return this;
    }

    public ConformanceResource withConditionalUpdate(Boolean value) {
        setConditionalUpdate(value);
        return this;
    }

    public ConformanceResource withConditionalDelete(ConditionalDeleteStatus value) {
        setConditionalDelete(value);
        return this;
    }

    // Each string is appended to the live searchInclude list, creating that list on first use.
    // Duplicates and nulls in the array are kept.
    public ConformanceResource withSearchInclude(String... values) {
        if (values!= null) {
            for (String value: values) {
                getSearchInclude().add(value);
            }
        }
        return this;
    }

    public ConformanceResource withSearchInclude(Collection<String> values) {
        if (values!= null) {
            getSearchInclude().addAll(values);
        }
        return this;
    }

    // This works the same as withSearchInclude but fills searchRevInclude. The two lists are
    // separate, so a value added to one never appears in the other.
    public ConformanceResource withSearchRevInclude(String... values) {
        if (values!= null) {
            for (String value: values) {
                getSearchRevInclude().add(value);
            }
        }
        return this;
    }

    public ConformanceResource withSearchRevInclude(Collection<String> values) {
        if (values!= null) {
            getSearchRevInclude().addAll(values);
        }
        return this;
    }

    // A null array adds nothing. Each entry is appended in order to the lazily created searchParam
    // list.
    public ConformanceResource withSearchParam(ConformanceSearchParam... values) {
        if (values!= null) {
            for (ConformanceSearchParam value: values) {
                getSearchParam().add(value);
            }
        }
        return this;
    }

    public ConformanceResource withSearchParam(Collection<ConformanceSearchParam> values) {
        if (values!= null) {
            getSearchParam().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given items to the value of the modifierExtension property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Extension }
     * </p>
     * 
     * 
     * @param values Extensions to add to the existing values of the modifierExtension property
     */
    public ConformanceResource withModifierExtension(Extension... values) {
        // This adds to the inherited modifierExtension list and returns this class rather than the
        // parent type, so chained calls can keep using this class's with methods.
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given items to the value of the modifierExtension property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Extension }
     * </p>
     * 
     * 
     * @param values Extensions to add to the existing values of the modifierExtension property
     */
    public ConformanceResource withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    /**
     * Adds the given items to the value of the extension property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Extension }
     * </p>
     * 
     * 
     * @param values Extensions to add to the existing values of the extension property
     */
    public ConformanceResource withExtension(Extension... values) {
        // This adds to the inherited extension list and returns this class so that chaining keeps
        // the concrete type.
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given items to the value of the extension property.
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Extension }
     * </p>
     * 
     * 
     * @param values Extensions to add to the existing values of the extension property
     */
    public ConformanceResource withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // This delegates to the inherited setter and returns this class so that it can be used in a
    // chain of calls.
    public ConformanceResource withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails this instanceof test, so equals(null) returns false before any
        // field is read. The identity check only runs after the type check.
        if (!(object instanceof ConformanceResource)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited fields are compared first, and a mismatch there returns false without
        // looking at any fields of this class.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ConformanceResource that = ((ConformanceResource) object);
        {
            Code lhsType;
            lhsType = this.getType();
            Code rhsType;
            rhsType = that.getType();
            // The strategy compares the two values and handles the case where one or both are
            // null. The locators only label the property path used for the comparison.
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
            java.util.List<ConformanceInteraction> lhsInteraction;
            // Each list is read straight from the field rather than through the getter, so
            // comparing never allocates a list as a side effect. A null list and an empty list
            // both become null here, which makes an object that never touched the interaction list
            // equal to one whose getter was called but left empty. The same rule applies to
            // searchInclude, searchRevInclude and searchParam below, and hashCode and appendFields
            // use it too, so the three methods stay consistent.
            lhsInteraction = (((this.interaction!= null)&&(!this.interaction.isEmpty()))?this.getInteraction():null);
            java.util.List<ConformanceInteraction> rhsInteraction;
            rhsInteraction = (((that.interaction!= null)&&(!that.interaction.isEmpty()))?that.getInteraction():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "interaction", lhsInteraction), LocatorUtils.property(thatLocator, "interaction", rhsInteraction), lhsInteraction, rhsInteraction)) {
                return false;
            }
        }
        {
            ResourceVersionPolicy lhsVersioning;
            lhsVersioning = this.getVersioning();
            ResourceVersionPolicy rhsVersioning;
            rhsVersioning = that.getVersioning();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "versioning", lhsVersioning), LocatorUtils.property(thatLocator, "versioning", rhsVersioning), lhsVersioning, rhsVersioning)) {
                return false;
            }
        }
        {
            Boolean lhsReadHistory;
            lhsReadHistory = this.getReadHistory();
            Boolean rhsReadHistory;
            rhsReadHistory = that.getReadHistory();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "readHistory", lhsReadHistory), LocatorUtils.property(thatLocator, "readHistory", rhsReadHistory), lhsReadHistory, rhsReadHistory)) {
                return false;
            }
        }
        {
            Boolean lhsUpdateCreate;
            lhsUpdateCreate = this.getUpdateCreate();
            Boolean rhsUpdateCreate;
            rhsUpdateCreate = that.getUpdateCreate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "updateCreate", lhsUpdateCreate), LocatorUtils.property(thatLocator, "updateCreate", rhsUpdateCreate), lhsUpdateCreate, rhsUpdateCreate)) {
                return false;
            }
        }
        {
            Boolean lhsConditionalCreate;
            lhsConditionalCreate = this.getConditionalCreate();
            Boolean rhsConditionalCreate;
            rhsConditionalCreate = that.getConditionalCreate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "conditionalCreate", lhsConditionalCreate), LocatorUtils.property(thatLocator, "conditionalCreate", rhsConditionalCreate), lhsConditionalCreate, rhsConditionalCreate)) {
                return false;
            }
        }
        {
            Boolean lhsConditionalUpdate;
            lhsConditionalUpdate = this.getConditionalUpdate();
            Boolean rhsConditionalUpdate;
            rhsConditionalUpdate = that.getConditionalUpdate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "conditionalUpdate", lhsConditionalUpdate), LocatorUtils.property(thatLocator, "conditionalUpdate", rhsConditionalUpdate), lhsConditionalUpdate, rhsConditionalUpdate)) {
                return false;
            }
        }
        {
            ConditionalDeleteStatus lhsConditionalDelete;
            lhsConditionalDelete = this.getConditionalDelete();
            ConditionalDeleteStatus rhsConditionalDelete;
            rhsConditionalDelete = that.getConditionalDelete();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "conditionalDelete", lhsConditionalDelete), LocatorUtils.property(thatLocator, "conditionalDelete", rhsConditionalDelete), lhsConditionalDelete, rhsConditionalDelete)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsSearchInclude;
            // An empty searchInclude list counts as equal to a missing one.
            lhsSearchInclude = (((this.searchInclude!= null)&&(!this.searchInclude.isEmpty()))?this.getSearchInclude():null);
            java.util.List<String> rhsSearchInclude;
            rhsSearchInclude = (((that.searchInclude!= null)&&(!that.searchInclude.isEmpty()))?that.getSearchInclude():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "searchInclude", lhsSearchInclude), LocatorUtils.property(thatLocator, "searchInclude", rhsSearchInclude), lhsSearchInclude, rhsSearchInclude)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsSearchRevInclude;
            lhsSearchRevInclude = (((this.searchRevInclude!= null)&&(!this.searchRevInclude.isEmpty()))?this.getSearchRevInclude():null);
            java.util.List<String> rhsSearchRevInclude;
            rhsSearchRevInclude = (((that.searchRevInclude!= null)&&(!that.searchRevInclude.isEmpty()))?that.getSearchRevInclude():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "searchRevInclude", lhsSearchRevInclude), LocatorUtils.property(thatLocator, "searchRevInclude", rhsSearchRevInclude), lhsSearchRevInclude, rhsSearchRevInclude)) {
                return false;
            }
        }
        {
            java.util.List<ConformanceSearchParam> lhsSearchParam;
            // An empty searchParam list counts as equal to a missing one. The comparison stops at
            // the first field that differs.
            lhsSearchParam = (((this.searchParam!= null)&&(!this.searchParam.isEmpty()))?this.getSearchParam():null);
            java.util.List<ConformanceSearchParam> rhsSearchParam;
            rhsSearchParam = (((that.searchParam!= null)&&(!that.searchParam.isEmpty()))?that.getSearchParam():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "searchParam", lhsSearchParam), LocatorUtils.property(thatLocator, "searchParam", rhsSearchParam), lhsSearchParam, rhsSearchParam)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // The null locators mean no property path is tracked, so the default strategy compares
        // values without recording where they differ.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the inherited fields and folds in each field in a fixed order.
        // Reordering these blocks changes every hash value, although equality stays the same. Any
        // field added to equals must also be added here, or equal objects could produce different
        // hashes.
        int currentHashCode = super.hashCode(locator, strategy);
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
            java.util.List<ConformanceInteraction> theInteraction;
            // An empty list hashes the same as a null one. This matches equals, so two objects
            // that compare equal also get the same hash. If the null-or-empty rule changes here,
            // it must change in equals and appendFields as well.
            theInteraction = (((this.interaction!= null)&&(!this.interaction.isEmpty()))?this.getInteraction():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "interaction", theInteraction), currentHashCode, theInteraction);
        }
        {
            ResourceVersionPolicy theVersioning;
            theVersioning = this.getVersioning();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "versioning", theVersioning), currentHashCode, theVersioning);
        }
        {
            Boolean theReadHistory;
            theReadHistory = this.getReadHistory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "readHistory", theReadHistory), currentHashCode, theReadHistory);
        }
        {
            Boolean theUpdateCreate;
            theUpdateCreate = this.getUpdateCreate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "updateCreate", theUpdateCreate), currentHashCode, theUpdateCreate);
        }
        {
            Boolean theConditionalCreate;
            theConditionalCreate = this.getConditionalCreate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "conditionalCreate", theConditionalCreate), currentHashCode, theConditionalCreate);
        }
        {
            Boolean theConditionalUpdate;
            theConditionalUpdate = this.getConditionalUpdate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "conditionalUpdate", theConditionalUpdate), currentHashCode, theConditionalUpdate);
        }
        {
            ConditionalDeleteStatus theConditionalDelete;
            theConditionalDelete = this.getConditionalDelete();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "conditionalDelete", theConditionalDelete), currentHashCode, theConditionalDelete);
        }
        {
            java.util.List<String> theSearchInclude;
            theSearchInclude = (((this.searchInclude!= null)&&(!this.searchInclude.isEmpty()))?this.getSearchInclude():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "searchInclude", theSearchInclude), currentHashCode, theSearchInclude);
        }
        {
            java.util.List<String> theSearchRevInclude;
            theSearchRevInclude = (((this.searchRevInclude!= null)&&(!this.searchRevInclude.isEmpty()))?this.getSearchRevInclude():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "searchRevInclude", theSearchRevInclude), currentHashCode, theSearchRevInclude);
        }
        {
            java.util.List<ConformanceSearchParam> theSearchParam;
            theSearchParam = (((this.searchParam!= null)&&(!this.searchParam.isEmpty()))?this.getSearchParam():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "searchParam", theSearchParam), currentHashCode, theSearchParam);
        }
        return currentHashCode;
    }

    public int hashCode() {
        // The default strategy with a null locator is used, so plain hashCode agrees with the
        // plain equals above.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        // A fresh builder with no locator is used on each call, so toString does not change this
        // object.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start marker, then all fields, then the end marker are written to the same buffer. The
    // buffer that was passed in is returned, so nested objects can append into one builder.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The inherited fields are written before this class's fields. The output lists fields in
        // the same order as the schema sequence.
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
            java.util.List<ConformanceInteraction> theInteraction;
            // An empty list is printed the same way as a missing one, which matches how equals
            // treats it.
            theInteraction = (((this.interaction!= null)&&(!this.interaction.isEmpty()))?this.getInteraction():null);
            strategy.appendField(locator, this, "interaction", buffer, theInteraction);
        }
        {
            ResourceVersionPolicy theVersioning;
            theVersioning = this.getVersioning();
            strategy.appendField(locator, this, "versioning", buffer, theVersioning);
        }
        {
            Boolean theReadHistory;
            theReadHistory = this.getReadHistory();
            strategy.appendField(locator, this, "readHistory", buffer, theReadHistory);
        }
        {
            Boolean theUpdateCreate;
            theUpdateCreate = this.getUpdateCreate();
            strategy.appendField(locator, this, "updateCreate", buffer, theUpdateCreate);
        }
        {
            Boolean theConditionalCreate;
            theConditionalCreate = this.getConditionalCreate();
            strategy.appendField(locator, this, "conditionalCreate", buffer, theConditionalCreate);
        }
        {
            Boolean theConditionalUpdate;
            theConditionalUpdate = this.getConditionalUpdate();
            strategy.appendField(locator, this, "conditionalUpdate", buffer, theConditionalUpdate);
        }
        {
            ConditionalDeleteStatus theConditionalDelete;
            theConditionalDelete = this.getConditionalDelete();
            strategy.appendField(locator, this, "conditionalDelete", buffer, theConditionalDelete);
        }
        {
            java.util.List<String> theSearchInclude;
            theSearchInclude = (((this.searchInclude!= null)&&(!this.searchInclude.isEmpty()))?this.getSearchInclude():null);
            strategy.appendField(locator, this, "searchInclude", buffer, theSearchInclude);
        }
        {
            java.util.List<String> theSearchRevInclude;
            theSearchRevInclude = (((this.searchRevInclude!= null)&&(!this.searchRevInclude.isEmpty()))?this.getSearchRevInclude():null);
            strategy.appendField(locator, this, "searchRevInclude", buffer, theSearchRevInclude);
        }
        {
            java.util.List<ConformanceSearchParam> theSearchParam;
            theSearchParam = (((this.searchParam!= null)&&(!this.searchParam.isEmpty()))?this.getSearchParam():null);
            strategy.appendField(locator, this, "searchParam", buffer, theSearchParam);
        }
        return buffer;
    }

}
