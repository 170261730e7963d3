package org.hl7.elm_modelinfo.r1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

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
 * Top-level element for Model Info
 * <p>
 * Java class for ModelInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ModelInfo"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="requiredModelInfo" type="{urn:hl7-org:elm-modelinfo:r1}ModelSpecifier" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="typeInfo" type="{urn:hl7-org:elm-modelinfo:r1}TypeInfo" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="conversionInfo" type="{urn:hl7-org:elm-modelinfo:r1}ConversionInfo" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="url" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" /&gt;
 *       &lt;attribute name="schemaLocation" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="targetQualifier" type="{http://www.w3.org/2001/XMLSchema}QName" /&gt;
 *       &lt;attribute name="patientClassName" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="patientClassIdentifier" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="patientBirthDatePropertyName" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="caseSensitive" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="strictRetrieveTyping" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModelInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "requiredModelInfo",
    "typeInfo",
    "conversionInfo"
})
@SuppressWarnings({
    "unchecked",
    "all"
})
public class ModelInfo
    implements Equals, HashCode, ToString
{

    // Access is FIELD, so JAXB reads and writes these fields directly and bypasses the accessors.
    // After unmarshalling, each of the three lists stays null when the document has none of its
    // elements. propOrder fixes their output order as requiredModelInfo, then typeInfo, then
    // conversionInfo.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected List<ModelSpecifier> requiredModelInfo;
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected List<TypeInfo> typeInfo;
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected List<ConversionInfo> conversionInfo;
    // The schema requires this attribute, and url too, but nothing in this class enforces it.
    // setName and withName both accept null, and an instance starts with both unset.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "version")
    protected String version;
    // Held as a plain String even though the schema type is anyURI, so no URI syntax is checked
    // here.
    @XmlAttribute(name = "url", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlAttribute(name = "schemaLocation")
    protected String schemaLocation;
    @XmlAttribute(name = "targetQualifier")
    protected QName targetQualifier;
    @XmlAttribute(name = "patientClassName")
    protected String patientClassName;
    @XmlAttribute(name = "patientClassIdentifier")
    protected String patientClassIdentifier;
    @XmlAttribute(name = "patientBirthDatePropertyName")
    protected String patientBirthDatePropertyName;
    // Both flags are Boolean wrappers so an absent attribute stays null instead of becoming false.
    // Callers that unbox isCaseSensitive or isStrictRetrieveTyping must handle null first.
    @XmlAttribute(name = "caseSensitive")
    protected Boolean caseSensitive;
    @XmlAttribute(name = "strictRetrieveTyping")
    protected Boolean strictRetrieveTyping;

    /**
     * Gets the value of the requiredModelInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the requiredModelInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRequiredModelInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ModelSpecifier }
     * 
     * 
     */
    public List<ModelSpecifier> getRequiredModelInfo() {
        // The list is created lazily on first access, so this getter never returns null. The field
        // itself may still be null until the getter is called, which is why equals, hashCode and
        // appendFields test the field before they call the getter.
        if (requiredModelInfo == null) {
            requiredModelInfo = new ArrayList<ModelSpecifier>();
        }
        return this.requiredModelInfo;
    }

    /**
     * Gets the value of the typeInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the typeInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTypeInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TypeInfo }
     * 
     * 
     */
    public List<TypeInfo> getTypeInfo() {
        // Same lazy creation as getRequiredModelInfo; never returns null.
        if (typeInfo == null) {
            typeInfo = new ArrayList<TypeInfo>();
        }
        return this.typeInfo;
    }

    /**
     * Gets the value of the conversionInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the conversionInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConversionInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConversionInfo }
     * 
     * 
     */
    public List<ConversionInfo> getConversionInfo() {
        // Same lazy creation as getRequiredModelInfo; never returns null.
        if (conversionInfo == null) {
            conversionInfo = new ArrayList<ConversionInfo>();
        }
        return this.conversionInfo;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the schemaLocation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSchemaLocation() {
        return schemaLocation;
    }

    /**
     * Sets the value of the schemaLocation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSchemaLocation(String value) {
        this.schemaLocation = value;
    }

    /**
     * Gets the value of the targetQualifier property.
     * 
     * @return
     *     possible object is
     *     {@link QName }
     *     
     */
    public QName getTargetQualifier() {
        return targetQualifier;
    }

    /**
     * Sets the value of the targetQualifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link QName }
     *     
     */
    public void setTargetQualifier(QName value) {
        this.targetQualifier = value;
    }

    /**
     * Gets the value of the patientClassName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientClassName() {
        return patientClassName;
    }

    /**
     * Sets the value of the patientClassName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientClassName(String value) {
        this.patientClassName = value;
    }

    /**
     * Gets the value of the patientClassIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientClassIdentifier() {
        return patientClassIdentifier;
    }

    /**
     * Sets the value of the patientClassIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientClassIdentifier(String value) {
        this.patientClassIdentifier = value;
    }

    /**
     * Gets the value of the patientBirthDatePropertyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientBirthDatePropertyName() {
        return patientBirthDatePropertyName;
    }

    /**
     * Sets the value of the patientBirthDatePropertyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientBirthDatePropertyName(String value) {
        this.patientBirthDatePropertyName = value;
    }

    /**
     * Gets the value of the caseSensitive property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isCaseSensitive() {
        // Returns the raw wrapper. Null means the attribute was absent, not false.
        return caseSensitive;
    }

    /**
     * Sets the value of the caseSensitive property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCaseSensitive(Boolean value) {
        this.caseSensitive = value;
    }

    /**
     * Gets the value of the strictRetrieveTyping property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isStrictRetrieveTyping() {
        // Returns the raw wrapper. Null means the attribute was absent, not false.
        return strictRetrieveTyping;
    }

    /**
     * Sets the value of the strictRetrieveTyping property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStrictRetrieveTyping(Boolean value) {
        this.strictRetrieveTyping = value;
    }

    // Appends to any items already present and does not replace them. A null array is ignored, but
    // null elements inside a non-null array are added as they are.
    public ModelInfo withRequiredModelInfo(ModelSpecifier... values) {
        if (values!= null) {
            for (ModelSpecifier value: values) {
                getRequiredModelInfo().add(value);
            }
        }
        return this;
    }

    // Also appends. A null collection is ignored, while nulls inside the collection are added by
    // addAll.
    public ModelInfo withRequiredModelInfo(Collection<ModelSpecifier> values) {
        if (values!= null) {
            getRequiredModelInfo().addAll(values);
        }
        return this;
    }

    // Appends, as withRequiredModelInfo does. A null array is skipped; null elements are kept.
    public ModelInfo withTypeInfo(TypeInfo... values) {
        if (values!= null) {
            for (TypeInfo value: values) {
                getTypeInfo().add(value);
            }
        }
        return this;
    }

    // Appends; a null collection is skipped.
    public ModelInfo withTypeInfo(Collection<TypeInfo> values) {
        if (values!= null) {
            getTypeInfo().addAll(values);
        }
        return this;
    }

    // Appends, as withRequiredModelInfo does. A null array is skipped; null elements are kept.
    public ModelInfo withConversionInfo(ConversionInfo... values) {
        if (values!= null) {
            for (ConversionInfo value: values) {
                getConversionInfo().add(value);
            }
        }
        return this;
    }

    // Appends; a null collection is skipped.
    public ModelInfo withConversionInfo(Collection<ConversionInfo> values) {
        if (values!= null) {
            getConversionInfo().addAll(values);
        }
        return this;
    }

    // The single-valued with methods overwrite the field through its setter, null included, and
    // return this so calls can be chained.
    public ModelInfo withName(String value) {
        setName(value);
        return this;
    }

    public ModelInfo withVersion(String value) {
        setVersion(value);
        return this;
    }

    public ModelInfo withUrl(String value) {
        setUrl(value);
        return this;
    }

    public ModelInfo withSchemaLocation(String value) {
        setSchemaLocation(value);
        return this;
    }

    public ModelInfo withTargetQualifier(QName value) {
        setTargetQualifier(value);
        return this;
    }

    public ModelInfo withPatientClassName(String value) {
        setPatientClassName(value);
        return this;
    }

    public ModelInfo withPatientClassIdentifier(String value) {
        setPatientClassIdentifier(value);
        return this;
    }

    public ModelInfo withPatientBirthDatePropertyName(String value) {
        setPatientBirthDatePropertyName(value);
        return this;
    }

    public ModelInfo withCaseSensitive(Boolean value) {
        setCaseSensitive(value);
        return this;
    }

    public ModelInfo withStrictRetrieveTyping(Boolean value) {
        setStrictRetrieveTyping(value);
        return this;
    }

    // Compares property by property in a fixed order and returns at the first difference. Each
    // comparison goes through the strategy with locators that name the property, so a strategy can
    // tell where two objects differ.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // This test comes before the identity check, so a null argument returns false. A subclass
        // instance also passes it, and is then compared only on the properties declared here.
        if (!(object instanceof ModelInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ModelInfo that = ((ModelInfo) object);
        {
            // An empty list is mapped to null, so a list that was never created and an empty one
            // compare equal. The field is tested before the getter is called, so comparing never
            // creates a list on either object as a side effect.
            List<ModelSpecifier> lhsRequiredModelInfo;
            lhsRequiredModelInfo = (((this.requiredModelInfo!= null)&&(!this.requiredModelInfo.isEmpty()))?this.getRequiredModelInfo():null);
            List<ModelSpecifier> rhsRequiredModelInfo;
            rhsRequiredModelInfo = (((that.requiredModelInfo!= null)&&(!that.requiredModelInfo.isEmpty()))?that.getRequiredModelInfo():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requiredModelInfo", lhsRequiredModelInfo), LocatorUtils.property(thatLocator, "requiredModelInfo", rhsRequiredModelInfo), lhsRequiredModelInfo, rhsRequiredModelInfo)) {
                return false;
            }
        }
        {
            // Same empty-to-null mapping as requiredModelInfo, for the same reasons.
            List<TypeInfo> lhsTypeInfo;
            lhsTypeInfo = (((this.typeInfo!= null)&&(!this.typeInfo.isEmpty()))?this.getTypeInfo():null);
            List<TypeInfo> rhsTypeInfo;
            rhsTypeInfo = (((that.typeInfo!= null)&&(!that.typeInfo.isEmpty()))?that.getTypeInfo():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "typeInfo", lhsTypeInfo), LocatorUtils.property(thatLocator, "typeInfo", rhsTypeInfo), lhsTypeInfo, rhsTypeInfo)) {
                return false;
            }
        }
        {
            // Same empty-to-null mapping as requiredModelInfo, for the same reasons.
            List<ConversionInfo> lhsConversionInfo;
            lhsConversionInfo = (((this.conversionInfo!= null)&&(!this.conversionInfo.isEmpty()))?this.getConversionInfo():null);
            List<ConversionInfo> rhsConversionInfo;
            rhsConversionInfo = (((that.conversionInfo!= null)&&(!that.conversionInfo.isEmpty()))?that.getConversionInfo():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "conversionInfo", lhsConversionInfo), LocatorUtils.property(thatLocator, "conversionInfo", rhsConversionInfo), lhsConversionInfo, rhsConversionInfo)) {
                return false;
            }
        }
        {
            // Scalar attributes are read through their getters and passed on without any default.
            // A missing version is therefore not equal to an empty one, and a null Boolean flag is
            // not treated as false.
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            String lhsVersion;
            lhsVersion = this.getVersion();
            String rhsVersion;
            rhsVersion = that.getVersion();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "version", lhsVersion), LocatorUtils.property(thatLocator, "version", rhsVersion), lhsVersion, rhsVersion)) {
                return false;
            }
        }
        {
            String lhsUrl;
            lhsUrl = this.getUrl();
            String rhsUrl;
            rhsUrl = that.getUrl();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "url", lhsUrl), LocatorUtils.property(thatLocator, "url", rhsUrl), lhsUrl, rhsUrl)) {
                return false;
            }
        }
        {
            String lhsSchemaLocation;
            lhsSchemaLocation = this.getSchemaLocation();
            String rhsSchemaLocation;
            rhsSchemaLocation = that.getSchemaLocation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "schemaLocation", lhsSchemaLocation), LocatorUtils.property(thatLocator, "schemaLocation", rhsSchemaLocation), lhsSchemaLocation, rhsSchemaLocation)) {
                return false;
            }
        }
        {
            QName lhsTargetQualifier;
            lhsTargetQualifier = this.getTargetQualifier();
            QName rhsTargetQualifier;
            rhsTargetQualifier = that.getTargetQualifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "targetQualifier", lhsTargetQualifier), LocatorUtils.property(thatLocator, "targetQualifier", rhsTargetQualifier), lhsTargetQualifier, rhsTargetQualifier)) {
                return false;
            }
        }
        {
            String lhsPatientClassName;
            lhsPatientClassName = this.getPatientClassName();
            String rhsPatientClassName;
            rhsPatientClassName = that.getPatientClassName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patientClassName", lhsPatientClassName), LocatorUtils.property(thatLocator, "patientClassName", rhsPatientClassName), lhsPatientClassName, rhsPatientClassName)) {
                return false;
            }
        }
        {
            String lhsPatientClassIdentifier;
            lhsPatientClassIdentifier = this.getPatientClassIdentifier();
            String rhsPatientClassIdentifier;
            rhsPatientClassIdentifier = that.getPatientClassIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patientClassIdentifier", lhsPatientClassIdentifier), LocatorUtils.property(thatLocator, "patientClassIdentifier", rhsPatientClassIdentifier), lhsPatientClassIdentifier, rhsPatientClassIdentifier)) {
                return false;
            }
        }
        {
            String lhsPatientBirthDatePropertyName;
            lhsPatientBirthDatePropertyName = this.getPatientBirthDatePropertyName();
            String rhsPatientBirthDatePropertyName;
            rhsPatientBirthDatePropertyName = that.getPatientBirthDatePropertyName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patientBirthDatePropertyName", lhsPatientBirthDatePropertyName), LocatorUtils.property(thatLocator, "patientBirthDatePropertyName", rhsPatientBirthDatePropertyName), lhsPatientBirthDatePropertyName, rhsPatientBirthDatePropertyName)) {
                return false;
            }
        }
        {
            // A null flag and Boolean.FALSE are different values here, matching how the attribute
            // round-trips through XML.
            Boolean lhsCaseSensitive;
            lhsCaseSensitive = this.isCaseSensitive();
            Boolean rhsCaseSensitive;
            rhsCaseSensitive = that.isCaseSensitive();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "caseSensitive", lhsCaseSensitive), LocatorUtils.property(thatLocator, "caseSensitive", rhsCaseSensitive), lhsCaseSensitive, rhsCaseSensitive)) {
                return false;
            }
        }
        {
            Boolean lhsStrictRetrieveTyping;
            lhsStrictRetrieveTyping = this.isStrictRetrieveTyping();
            Boolean rhsStrictRetrieveTyping;
            rhsStrictRetrieveTyping = that.isStrictRetrieveTyping();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "strictRetrieveTyping", lhsStrictRetrieveTyping), LocatorUtils.property(thatLocator, "strictRetrieveTyping", rhsStrictRetrieveTyping), lhsStrictRetrieveTyping, rhsStrictRetrieveTyping)) {
                return false;
            }
        }
        return true;
    }

    // Uses JAXBEqualsStrategy with null locators. It must stay consistent with hashCode(), which
    // applies the same empty-to-null list mapping. If a property is added to one method, it must
    // be added to the other.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from 1 and folds each property into the running value, in the same order as equals.
    // Reordering the blocks changes every hash value but not which objects are equal.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = 1;
        {
            List<ModelSpecifier> theRequiredModelInfo;
            // Same empty-to-null mapping as equals. Equal objects need equal hashes, so an empty
            // list and an absent list must hash alike. Reading the field first also avoids
            // creating the list here.
            theRequiredModelInfo = (((this.requiredModelInfo!= null)&&(!this.requiredModelInfo.isEmpty()))?this.getRequiredModelInfo():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requiredModelInfo", theRequiredModelInfo), currentHashCode, theRequiredModelInfo);
        }
        {
            List<TypeInfo> theTypeInfo;
            // Empty and absent typeInfo hash alike, matching equals.
            theTypeInfo = (((this.typeInfo!= null)&&(!this.typeInfo.isEmpty()))?this.getTypeInfo():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "typeInfo", theTypeInfo), currentHashCode, theTypeInfo);
        }
        {
            List<ConversionInfo> theConversionInfo;
            // Empty and absent conversionInfo hash alike, matching equals.
            theConversionInfo = (((this.conversionInfo!= null)&&(!this.conversionInfo.isEmpty()))?this.getConversionInfo():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "conversionInfo", theConversionInfo), currentHashCode, theConversionInfo);
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "version", theVersion), currentHashCode, theVersion);
        }
        {
            String theUrl;
            theUrl = this.getUrl();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "url", theUrl), currentHashCode, theUrl);
        }
        {
            String theSchemaLocation;
            theSchemaLocation = this.getSchemaLocation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "schemaLocation", theSchemaLocation), currentHashCode, theSchemaLocation);
        }
        {
            QName theTargetQualifier;
            theTargetQualifier = this.getTargetQualifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "targetQualifier", theTargetQualifier), currentHashCode, theTargetQualifier);
        }
        {
            String thePatientClassName;
            thePatientClassName = this.getPatientClassName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patientClassName", thePatientClassName), currentHashCode, thePatientClassName);
        }
        {
            String thePatientClassIdentifier;
            thePatientClassIdentifier = this.getPatientClassIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patientClassIdentifier", thePatientClassIdentifier), currentHashCode, thePatientClassIdentifier);
        }
        {
            String thePatientBirthDatePropertyName;
            thePatientBirthDatePropertyName = this.getPatientBirthDatePropertyName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patientBirthDatePropertyName", thePatientBirthDatePropertyName), currentHashCode, thePatientBirthDatePropertyName);
        }
        {
            Boolean theCaseSensitive;
            theCaseSensitive = this.isCaseSensitive();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "caseSensitive", theCaseSensitive), currentHashCode, theCaseSensitive);
        }
        {
            Boolean theStrictRetrieveTyping;
            theStrictRetrieveTyping = this.isStrictRetrieveTyping();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "strictRetrieveTyping", theStrictRetrieveTyping), currentHashCode, theStrictRetrieveTyping);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Pairs with equals(Object). Both use the JAXB default strategies and null locators, so
        // the equals and hashCode contract holds for hashed collections.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // A fresh buffer is built on each call, so the text reflects the current field values.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the start and end markers around the fields. appendFields can be
        // called on its own to write the properties without those markers.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            List<ModelSpecifier> theRequiredModelInfo;
            // Empty lists print like absent ones, which keeps the text in line with equals and
            // hashCode. Reading the field first means printing never creates a list.
            theRequiredModelInfo = (((this.requiredModelInfo!= null)&&(!this.requiredModelInfo.isEmpty()))?this.getRequiredModelInfo():null);
            strategy.appendField(locator, this, "requiredModelInfo", buffer, theRequiredModelInfo);
        }
        {
            List<TypeInfo> theTypeInfo;
            // Empty typeInfo prints as absent, as in equals.
            theTypeInfo = (((this.typeInfo!= null)&&(!this.typeInfo.isEmpty()))?this.getTypeInfo():null);
            strategy.appendField(locator, this, "typeInfo", buffer, theTypeInfo);
        }
        {
            List<ConversionInfo> theConversionInfo;
            // Empty conversionInfo prints as absent, as in equals.
            theConversionInfo = (((this.conversionInfo!= null)&&(!this.conversionInfo.isEmpty()))?this.getConversionInfo():null);
            strategy.appendField(locator, this, "conversionInfo", buffer, theConversionInfo);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion);
        }
        {
            String theUrl;
            theUrl = this.getUrl();
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        {
            String theSchemaLocation;
            theSchemaLocation = this.getSchemaLocation();
            strategy.appendField(locator, this, "schemaLocation", buffer, theSchemaLocation);
        }
        {
            QName theTargetQualifier;
            theTargetQualifier = this.getTargetQualifier();
            strategy.appendField(locator, this, "targetQualifier", buffer, theTargetQualifier);
        }
        {
            String thePatientClassName;
            thePatientClassName = this.getPatientClassName();
            strategy.appendField(locator, this, "patientClassName", buffer, thePatientClassName);
        }
        {
            String thePatientClassIdentifier;
            thePatientClassIdentifier = this.getPatientClassIdentifier();
            strategy.appendField(locator, this, "patientClassIdentifier", buffer, thePatientClassIdentifier);
        }
        {
            String thePatientBirthDatePropertyName;
            thePatientBirthDatePropertyName = this.getPatientBirthDatePropertyName();
            strategy.appendField(locator, this, "patientBirthDatePropertyName", buffer, thePatientBirthDatePropertyName);
        }
        {
            Boolean theCaseSensitive;
            // The flag is printed as stored, so an absent attribute shows as null rather than
            // false.
            theCaseSensitive = this.isCaseSensitive();
            strategy.appendField(locator, this, "caseSensitive", buffer, theCaseSensitive);
        }
        {
            Boolean theStrictRetrieveTyping;
            theStrictRetrieveTyping = this.isStrictRetrieveTyping();
            strategy.appendField(locator, this, "strictRetrieveTyping", buffer, theStrictRetrieveTyping);
        }
        return buffer;
    }

}
