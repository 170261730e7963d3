/*
 * Holds one extension entry bound to XML through JAXB: a url attribute plus thirty-four optional
 * typed value slots. Each slot has a getter, a setter and a with-method that calls the setter and
 * returns this for chaining. Equality, hashing and text output go through jaxb2-commons
 * strategies. The plain equals, hashCode and toString pick the JAXB default strategy and delegate
 * to the locator-taking overloads. Those overloads first run Element's version and then walk every
 * value slot in declaration order, with url last. Nothing links the slots to each other, so each
 * one is stored, compared and printed on its own.
 */
package org.hl7.fhir;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 * Field access makes JAXB read and write the fields directly instead of calling the getters and
 * setters, so logic added to an accessor is bypassed during marshalling and unmarshalling. The
 * propOrder list fixes the order of child elements on output. It must name every element-bound
 * field: a value field added or renamed without updating this list makes the JAXB context fail to
 * build. The url field is left out because it is bound as an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Extension", propOrder = {
    "valueBoolean",
    "valueInteger",
    "valueDecimal",
    "valueBase64Binary",
    "valueInstant",
    "valueString",
    "valueUri",
    "valueDate",
    "valueDateTime",
    "valueTime",
    "valueCode",
    "valueOid",
    "valueUuid",
    "valueId",
    "valueUnsignedInt",
    "valuePositiveInt",
    "valueMarkdown",
    "valueAnnotation",
    "valueAttachment",
    "valueIdentifier",
    "valueCodeableConcept",
    "valueCoding",
    "valueQuantity",
    "valueRange",
    "valuePeriod",
    "valueRatio",
    "valueReference",
    "valueSampledData",
    "valueSignature",
    "valueHumanName",
    "valueAddress",
    "valueContactPoint",
    "valueTiming",
    "valueMeta"
})
public class Extension
    extends Element
    implements Equals, HashCode, ToString
{

    // The value fields carry no annotations, so under field access each one binds as an optional
    // child element named after the field. A null field is left out of the XML and reads back as
    // null.
    protected Boolean valueBoolean;
    protected Integer valueInteger;
    // Slot types such as Decimal, Code, Uri, Date, Time and Instant are unqualified and not
    // covered by any import here, so each one names a class of this package. For example, Date is
    // not java.util.Date.
    protected Decimal valueDecimal;
    protected Base64Binary valueBase64Binary;
    protected Instant valueInstant;
    // The unqualified String resolves to a type of this package ahead of java.lang when one exists
    // there. For that reason url and toString spell out java.lang.String, so they always mean the
    // platform string type.
    protected String valueString;
    protected Uri valueUri;
    protected Date valueDate;
    protected DateTime valueDateTime;
    protected Time valueTime;
    protected Code valueCode;
    protected Oid valueOid;
    protected Uuid valueUuid;
    protected Id valueId;
    protected UnsignedInt valueUnsignedInt;
    protected PositiveInt valuePositiveInt;
    protected Markdown valueMarkdown;
    // From here on the slots hold composite types such as Annotation, Coding and Quantity. The
    // fields keep references to those objects, so one object placed into two extensions is shared
    // between them, not copied.
    protected Annotation valueAnnotation;
    protected Attachment valueAttachment;
    protected Identifier valueIdentifier;
    protected CodeableConcept valueCodeableConcept;
    protected Coding valueCoding;
    protected Quantity valueQuantity;
    protected Range valueRange;
    protected Period valuePeriod;
    protected Ratio valueRatio;
    protected Reference valueReference;
    protected SampledData valueSampledData;
    protected Signature valueSignature;
    protected HumanName valueHumanName;
    protected Address valueAddress;
    protected ContactPoint valueContactPoint;
    protected Timing valueTiming;
    // Last value slot. It closes both the declaration order and the propOrder list, and equals,
    // hashCode and appendFields all walk the slots in this same order, ending with url.
    protected Meta valueMeta;
    // The only attribute-bound member. required=true marks the attribute as mandatory in a schema
    // generated from this class, but setUrl and withUrl still store null without complaint.
    @XmlAttribute(name = "url", required = true)
    protected java.lang.String url;

    /**
     * Gets the value of the valueBoolean property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getValueBoolean() {
        // No copy is made: the caller gets the same reference held in the field, or null when the
        // slot was never set or was absent in the unmarshalled XML.
        return valueBoolean;
    }

    /**
     * Sets the value of the valueBoolean property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setValueBoolean(Boolean value) {
        // Stores the argument as given, null included. Setting one slot does not clear any other.
        // A caller that switches an extension from one value type to another must null the old
        // slot itself, otherwise equals, hashCode and toString see both values.
        this.valueBoolean = value;
    }

    /**
     * Gets the value of the valueInteger property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getValueInteger() {
        return valueInteger;
    }

    /**
     * Sets the value of the valueInteger property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setValueInteger(Integer value) {
        this.valueInteger = value;
    }

    /**
     * Gets the value of the valueDecimal property.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getValueDecimal() {
        return valueDecimal;
    }

    /**
     * Sets the value of the valueDecimal property.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setValueDecimal(Decimal value) {
        this.valueDecimal = value;
    }

    /**
     * Gets the value of the valueBase64Binary property.
     * 
     * @return
     *     possible object is
     *     {@link Base64Binary }
     *     
     */
    public Base64Binary getValueBase64Binary() {
        return valueBase64Binary;
    }

    /**
     * Sets the value of the valueBase64Binary property.
     * 
     * @param value
     *     allowed object is
     *     {@link Base64Binary }
     *     
     */
    public void setValueBase64Binary(Base64Binary value) {
        this.valueBase64Binary = value;
    }

    /**
     * Gets the value of the valueInstant property.
     * 
     * @return
     *     possible object is
     *     {@link Instant }
     *     
     */
    public Instant getValueInstant() {
        return valueInstant;
    }

    /**
     * Sets the value of the valueInstant property.
     * 
     * @param value
     *     allowed object is
     *     {@link Instant }
     *     
     */
    public void setValueInstant(Instant value) {
        this.valueInstant = value;
    }

    /**
     * Gets the value of the valueString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValueString() {
        // Returns the package-typed String slot, not the url attribute. The two differ both in
        // type and in how JAXB binds them.
        return valueString;
    }

    /**
     * Sets the value of the valueString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValueString(String value) {
        this.valueString = value;
    }

    /**
     * Gets the value of the valueUri property.
     * 
     * @return
     *     possible object is
     *     {@link Uri }
     *     
     */
    public Uri getValueUri() {
        return valueUri;
    }

    /**
     * Sets the value of the valueUri property.
     * 
     * @param value
     *     allowed object is
     *     {@link Uri }
     *     
     */
    public void setValueUri(Uri value) {
        this.valueUri = value;
    }

    /**
     * Gets the value of the valueDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getValueDate() {
        return valueDate;
    }

    /**
     * Sets the value of the valueDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setValueDate(Date value) {
        this.valueDate = value;
    }

    /**
     * Gets the value of the valueDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getValueDateTime() {
        return valueDateTime;
    }

    /**
     * Sets the value of the valueDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setValueDateTime(DateTime value) {
        this.valueDateTime = value;
    }

    /**
     * Gets the value of the valueTime property.
     * 
     * @return
     *     possible object is
     *     {@link Time }
     *     
     */
    public Time getValueTime() {
        return valueTime;
    }

    /**
     * Sets the value of the valueTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Time }
     *     
     */
    public void setValueTime(Time value) {
        this.valueTime = value;
    }

    /**
     * Gets the value of the valueCode property.
     * 
     * @return
     *     possible object is
     *     {@link Code }
     *     
     */
    public Code getValueCode() {
        return valueCode;
    }

    /**
     * Sets the value of the valueCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Code }
     *     
     */
    public void setValueCode(Code value) {
        this.valueCode = value;
    }

    /**
     * Gets the value of the valueOid property.
     * 
     * @return
     *     possible object is
     *     {@link Oid }
     *     
     */
    public Oid getValueOid() {
        return valueOid;
    }

    /**
     * Sets the value of the valueOid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Oid }
     *     
     */
    public void setValueOid(Oid value) {
        this.valueOid = value;
    }

    /**
     * Gets the value of the valueUuid property.
     * 
     * @return
     *     possible object is
     *     {@link Uuid }
     *     
     */
    public Uuid getValueUuid() {
        return valueUuid;
    }

    /**
     * Sets the value of the valueUuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Uuid }
     *     
     */
    public void setValueUuid(Uuid value) {
        this.valueUuid = value;
    }

    /**
     * Gets the value of the valueId property.
     * 
     * @return
     *     possible object is
     *     {@link Id }
     *     
     */
    public Id getValueId() {
        return valueId;
    }

    /**
     * Sets the value of the valueId property.
     * 
     * @param value
     *     allowed object is
     *     {@link Id }
     *     
     */
    public void setValueId(Id value) {
        this.valueId = value;
    }

    /**
     * Gets the value of the valueUnsignedInt property.
     * 
     * @return
     *     possible object is
     *     {@link UnsignedInt }
     *     
     */
    public UnsignedInt getValueUnsignedInt() {
        return valueUnsignedInt;
    }

    /**
     * Sets the value of the valueUnsignedInt property.
     * 
     * @param value
     *     allowed object is
     *     {@link UnsignedInt }
     *     
     */
    public void setValueUnsignedInt(UnsignedInt value) {
        // No range check happens here or in setValueUnsignedInt; whatever UnsignedInt object is
        // passed is kept as is.
        this.valueUnsignedInt = value;
    }

    /**
     * Gets the value of the valuePositiveInt property.
     * 
     * @return
     *     possible object is
     *     {@link PositiveInt }
     *     
     */
    public PositiveInt getValuePositiveInt() {
        return valuePositiveInt;
    }

    /**
     * Sets the value of the valuePositiveInt property.
     * 
     * @param value
     *     allowed object is
     *     {@link PositiveInt }
     *     
     */
    public void setValuePositiveInt(PositiveInt value) {
        // As with the other slots, the setter does not validate its argument, and a null
        // PositiveInt simply empties the slot.
        this.valuePositiveInt = value;
    }

    /**
     * Gets the value of the valueMarkdown property.
     * 
     * @return
     *     possible object is
     *     {@link Markdown }
     *     
     */
    public Markdown getValueMarkdown() {
        return valueMarkdown;
    }

    /**
     * Sets the value of the valueMarkdown property.
     * 
     * @param value
     *     allowed object is
     *     {@link Markdown }
     *     
     */
    public void setValueMarkdown(Markdown value) {
        this.valueMarkdown = value;
    }

    /**
     * Gets the value of the valueAnnotation property.
     * 
     * @return
     *     possible object is
     *     {@link Annotation }
     *     
     */
    public Annotation getValueAnnotation() {
        return valueAnnotation;
    }

    /**
     * Sets the value of the valueAnnotation property.
     * 
     * @param value
     *     allowed object is
     *     {@link Annotation }
     *     
     */
    public void setValueAnnotation(Annotation value) {
        this.valueAnnotation = value;
    }

    /**
     * Gets the value of the valueAttachment property.
     * 
     * @return
     *     possible object is
     *     {@link Attachment }
     *     
     */
    public Attachment getValueAttachment() {
        return valueAttachment;
    }

    /**
     * Sets the value of the valueAttachment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Attachment }
     *     
     */
    public void setValueAttachment(Attachment value) {
        this.valueAttachment = value;
    }

    /**
     * Gets the value of the valueIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getValueIdentifier() {
        return valueIdentifier;
    }

    /**
     * Sets the value of the valueIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setValueIdentifier(Identifier value) {
        this.valueIdentifier = value;
    }

    /**
     * Gets the value of the valueCodeableConcept property.
     * 
     * @return
     *     possible object is
     *     {@link CodeableConcept }
     *     
     */
    public CodeableConcept getValueCodeableConcept() {
        return valueCodeableConcept;
    }

    /**
     * Sets the value of the valueCodeableConcept property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setValueCodeableConcept(CodeableConcept value) {
        this.valueCodeableConcept = value;
    }

    /**
     * Gets the value of the valueCoding property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getValueCoding() {
        return valueCoding;
    }

    /**
     * Sets the value of the valueCoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setValueCoding(Coding value) {
        this.valueCoding = value;
    }

    /**
     * Gets the value of the valueQuantity property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getValueQuantity() {
        return valueQuantity;
    }

    /**
     * Sets the value of the valueQuantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setValueQuantity(Quantity value) {
        this.valueQuantity = value;
    }

    /**
     * Gets the value of the valueRange property.
     * 
     * @return
     *     possible object is
     *     {@link Range }
     *     
     */
    public Range getValueRange() {
        return valueRange;
    }

    /**
     * Sets the value of the valueRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link Range }
     *     
     */
    public void setValueRange(Range value) {
        this.valueRange = value;
    }

    /**
     * Gets the value of the valuePeriod property.
     * 
     * @return
     *     possible object is
     *     {@link Period }
     *     
     */
    public Period getValuePeriod() {
        return valuePeriod;
    }

    /**
     * Sets the value of the valuePeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link Period }
     *     
     */
    public void setValuePeriod(Period value) {
        this.valuePeriod = value;
    }

    /**
     * Gets the value of the valueRatio property.
     * 
     * @return
     *     possible object is
     *     {@link Ratio }
     *     
     */
    public Ratio getValueRatio() {
        return valueRatio;
    }

    /**
     * Sets the value of the valueRatio property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ratio }
     *     
     */
    public void setValueRatio(Ratio value) {
        this.valueRatio = value;
    }

    /**
     * Gets the value of the valueReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getValueReference() {
        return valueReference;
    }

    /**
     * Sets the value of the valueReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setValueReference(Reference value) {
        this.valueReference = value;
    }

    /**
     * Gets the value of the valueSampledData property.
     * 
     * @return
     *     possible object is
     *     {@link SampledData }
     *     
     */
    public SampledData getValueSampledData() {
        return valueSampledData;
    }

    /**
     * Sets the value of the valueSampledData property.
     * 
     * @param value
     *     allowed object is
     *     {@link SampledData }
     *     
     */
    public void setValueSampledData(SampledData value) {
        this.valueSampledData = value;
    }

    /**
     * Gets the value of the valueSignature property.
     * 
     * @return
     *     possible object is
     *     {@link Signature }
     *     
     */
    public Signature getValueSignature() {
        return valueSignature;
    }

    /**
     * Sets the value of the valueSignature property.
     * 
     * @param value
     *     allowed object is
     *     {@link Signature }
     *     
     */
    public void setValueSignature(Signature value) {
        this.valueSignature = value;
    }

    /**
     * Gets the value of the valueHumanName property.
     * 
     * @return
     *     possible object is
     *     {@link HumanName }
     *     
     */
    public HumanName getValueHumanName() {
        return valueHumanName;
    }

    /**
     * Sets the value of the valueHumanName property.
     * 
     * @param value
     *     allowed object is
     *     {@link HumanName }
     *     
     */
    public void setValueHumanName(HumanName value) {
        this.valueHumanName = value;
    }

    /**
     * Gets the value of the valueAddress property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getValueAddress() {
        return valueAddress;
    }

    /**
     * Sets the value of the valueAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setValueAddress(Address value) {
        this.valueAddress = value;
    }

    /**
     * Gets the value of the valueContactPoint property.
     * 
     * @return
     *     possible object is
     *     {@link ContactPoint }
     *     
     */
    public ContactPoint getValueContactPoint() {
        return valueContactPoint;
    }

    /**
     * Sets the value of the valueContactPoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactPoint }
     *     
     */
    public void setValueContactPoint(ContactPoint value) {
        this.valueContactPoint = value;
    }

    /**
     * Gets the value of the valueTiming property.
     * 
     * @return
     *     possible object is
     *     {@link Timing }
     *     
     */
    public Timing getValueTiming() {
        return valueTiming;
    }

    /**
     * Sets the value of the valueTiming property.
     * 
     * @param value
     *     allowed object is
     *     {@link Timing }
     *     
     */
    public void setValueTiming(Timing value) {
        this.valueTiming = value;
    }

    /**
     * Gets the value of the valueMeta property.
     * 
     * @return
     *     possible object is
     *     {@link Meta }
     *     
     */
    public Meta getValueMeta() {
        return valueMeta;
    }

    /**
     * Sets the value of the valueMeta property.
     * 
     * @param value
     *     allowed object is
     *     {@link Meta }
     *     
     */
    public void setValueMeta(Meta value) {
        this.valueMeta = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String }
     *     
     */
    public java.lang.String getUrl() {
        // Returns the platform string set by setUrl, withUrl or unmarshalling. It is null until
        // one of them supplies a value.
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String }
     *     
     */
    public void setUrl(java.lang.String value) {
        // No format check is done here; any string, including an empty one, is stored and later
        // compared, hashed and printed like any other property.
        this.url = value;
    }

    // Delegates to setValueBoolean instead of writing the field, so a subclass override of the
    // setter also takes effect here. Returning this lets an instance be built in one expression,
    // for example new Extension().withUrl(u).withValueBoolean(b).
    public Extension withValueBoolean(Boolean value) {
        setValueBoolean(value);
        return this;
    }

    public Extension withValueInteger(Integer value) {
        setValueInteger(value);
        return this;
    }

    public Extension withValueDecimal(Decimal value) {
        setValueDecimal(value);
        return this;
    }

    public Extension withValueBase64Binary(Base64Binary value) {
        setValueBase64Binary(value);
        return this;
    }

    public Extension withValueInstant(Instant value) {
        setValueInstant(value);
        return this;
    }

    // Same pattern as the other with-methods. Chaining two with-methods for different slots leaves
    // both slots set, since neither clears the other.
    public Extension withValueString(String value) {
        setValueString(value);
        return this;
    }

    public Extension withValueUri(Uri value) {
        setValueUri(value);
        return this;
    }

    public Extension withValueDate(Date value) {
        setValueDate(value);
        return this;
    }

    public Extension withValueDateTime(DateTime value) {
        setValueDateTime(value);
        return this;
    }

    public Extension withValueTime(Time value) {
        setValueTime(value);
        return this;
    }

    public Extension withValueCode(Code value) {
        setValueCode(value);
        return this;
    }

    public Extension withValueOid(Oid value) {
        setValueOid(value);
        return this;
    }

    public Extension withValueUuid(Uuid value) {
        setValueUuid(value);
        return this;
    }

    public Extension withValueId(Id value) {
        setValueId(value);
        return this;
    }

    public Extension withValueUnsignedInt(UnsignedInt value) {
        setValueUnsignedInt(value);
        return this;
    }

    public Extension withValuePositiveInt(PositiveInt value) {
        setValuePositiveInt(value);
        return this;
    }

    public Extension withValueMarkdown(Markdown value) {
        setValueMarkdown(value);
        return this;
    }

    public Extension withValueAnnotation(Annotation value) {
        setValueAnnotation(value);
        return this;
    }

    public Extension withValueAttachment(Attachment value) {
        setValueAttachment(value);
        return this;
    }

    public Extension withValueIdentifier(Identifier value) {
        setValueIdentifier(value);
        return this;
    }

    public Extension withValueCodeableConcept(CodeableConcept value) {
        setValueCodeableConcept(value);
        return this;
    }

    public Extension withValueCoding(Coding value) {
        setValueCoding(value);
        return this;
    }

    public Extension withValueQuantity(Quantity value) {
        setValueQuantity(value);
        return this;
    }

    public Extension withValueRange(Range value) {
        setValueRange(value);
        return this;
    }

    public Extension withValuePeriod(Period value) {
        setValuePeriod(value);
        return this;
    }

    public Extension withValueRatio(Ratio value) {
        setValueRatio(value);
        return this;
    }

    // Stores the given Reference object itself through setValueReference. Later changes to that
    // object show through this Extension.
    public Extension withValueReference(Reference value) {
        setValueReference(value);
        return this;
    }

    public Extension withValueSampledData(SampledData value) {
        setValueSampledData(value);
        return this;
    }

    public Extension withValueSignature(Signature value) {
        setValueSignature(value);
        return this;
    }

    public Extension withValueHumanName(HumanName value) {
        setValueHumanName(value);
        return this;
    }

    public Extension withValueAddress(Address value) {
        setValueAddress(value);
        return this;
    }

    public Extension withValueContactPoint(ContactPoint value) {
        setValueContactPoint(value);
        return this;
    }

    public Extension withValueTiming(Timing value) {
        setValueTiming(value);
        return this;
    }

    public Extension withValueMeta(Meta value) {
        setValueMeta(value);
        return this;
    }

    // Calling this again replaces the earlier url rather than adding a second one, because url is
    // a single attribute field.
    public Extension withUrl(java.lang.String value) {
        setUrl(value);
        return this;
    }

    // Appends each argument, in order, to the list returned by the inherited getExtension, so
    // repeated calls add to the list rather than replacing it. A null array is skipped and this is
    // returned unchanged. Null entries inside a non-null array are added as they are.
    public Extension withExtension(Extension... values) {
        // This guard is needed because looping over a null array would throw NullPointerException.
        // A call such as withExtension((Extension[]) null) reaches this branch, while
        // withExtension() with no arguments passes an empty array and just adds nothing.
        if (values!= null) {
            for (Extension value: values) {
                // The list being filled is owned by the inherited Element part of this object. The
                // nested extensions therefore take part in super.equals, super.hashCode and
                // super.appendFields, not in the blocks of this class.
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection overload. It appends every element of values in the collection's iteration order
    // and ignores a null collection.
    public Extension withExtension(Collection<Extension> values) {
        if (values!= null) {
            // Reached only for a non-null collection. An empty collection calls addAll with
            // nothing to add and leaves the list as it was.
            getExtension().addAll(values);
        }
        return this;
    }

    // Sets the inherited id through Element's setId and returns this typed as Extension, so a
    // chain can go on calling Extension-specific with-methods afterwards.
    public Extension withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Compares against another object property by property through the given strategy and returns
    // false at the first mismatch. Checks run in a fixed order: type, then identity, then the
    // Element part through super.equals, then the value slots in declaration order, and url last.
    // The locators only label each property for the strategy; equals(Object) passes null for both.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof also rejects null, so a null argument returns false before any field is read.
        // An instance of a subclass passes this test and is then compared only on the properties
        // checked here and in Element.
        if (!(object instanceof Extension)) {
            return false;
        }
        // The identity shortcut is placed after the type test. When the same object is passed, it
        // skips the super call and all thirty-five property comparisons.
        if (this == object) {
            return true;
        }
        // Element's own state is compared first. A difference there ends the check without reading
        // any value slot.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail here, because the instanceof test above has already passed.
        final Extension that = ((Extension) object);
        {
            // Each braced block reads both sides through the getters and wraps them in property
            // locators named after the field. It then lets the strategy decide equality, including
            // how a null on one or both sides compares.
            Boolean lhsValueBoolean;
            lhsValueBoolean = this.getValueBoolean();
            Boolean rhsValueBoolean;
            rhsValueBoolean = that.getValueBoolean();
            // Example: two extensions with the same url, where only one has valueBoolean set,
            // differ here. False is returned before url, much further down, is ever compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueBoolean", lhsValueBoolean), LocatorUtils.property(thatLocator, "valueBoolean", rhsValueBoolean), lhsValueBoolean, rhsValueBoolean)) {
                return false;
            }
        }
        {
            Integer lhsValueInteger;
            lhsValueInteger = this.getValueInteger();
            Integer rhsValueInteger;
            rhsValueInteger = that.getValueInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueInteger", lhsValueInteger), LocatorUtils.property(thatLocator, "valueInteger", rhsValueInteger), lhsValueInteger, rhsValueInteger)) {
                return false;
            }
        }
        {
            Decimal lhsValueDecimal;
            lhsValueDecimal = this.getValueDecimal();
            Decimal rhsValueDecimal;
            rhsValueDecimal = that.getValueDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueDecimal", lhsValueDecimal), LocatorUtils.property(thatLocator, "valueDecimal", rhsValueDecimal), lhsValueDecimal, rhsValueDecimal)) {
                return false;
            }
        }
        {
            Base64Binary lhsValueBase64Binary;
            lhsValueBase64Binary = this.getValueBase64Binary();
            Base64Binary rhsValueBase64Binary;
            rhsValueBase64Binary = that.getValueBase64Binary();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueBase64Binary", lhsValueBase64Binary), LocatorUtils.property(thatLocator, "valueBase64Binary", rhsValueBase64Binary), lhsValueBase64Binary, rhsValueBase64Binary)) {
                return false;
            }
        }
        {
            Instant lhsValueInstant;
            lhsValueInstant = this.getValueInstant();
            Instant rhsValueInstant;
            rhsValueInstant = that.getValueInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueInstant", lhsValueInstant), LocatorUtils.property(thatLocator, "valueInstant", rhsValueInstant), lhsValueInstant, rhsValueInstant)) {
                return false;
            }
        }
        {
            // Every block keeps the locator name identical to the field name. That way the
            // property paths the strategy sees match the names JAXB uses for the elements.
            String lhsValueString;
            lhsValueString = this.getValueString();
            String rhsValueString;
            rhsValueString = that.getValueString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueString", lhsValueString), LocatorUtils.property(thatLocator, "valueString", rhsValueString), lhsValueString, rhsValueString)) {
                return false;
            }
        }
        {
            Uri lhsValueUri;
            lhsValueUri = this.getValueUri();
            Uri rhsValueUri;
            rhsValueUri = that.getValueUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueUri", lhsValueUri), LocatorUtils.property(thatLocator, "valueUri", rhsValueUri), lhsValueUri, rhsValueUri)) {
                return false;
            }
        }
        {
            Date lhsValueDate;
            lhsValueDate = this.getValueDate();
            Date rhsValueDate;
            rhsValueDate = that.getValueDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueDate", lhsValueDate), LocatorUtils.property(thatLocator, "valueDate", rhsValueDate), lhsValueDate, rhsValueDate)) {
                return false;
            }
        }
        {
            DateTime lhsValueDateTime;
            lhsValueDateTime = this.getValueDateTime();
            DateTime rhsValueDateTime;
            rhsValueDateTime = that.getValueDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueDateTime", lhsValueDateTime), LocatorUtils.property(thatLocator, "valueDateTime", rhsValueDateTime), lhsValueDateTime, rhsValueDateTime)) {
                return false;
            }
        }
        {
            Time lhsValueTime;
            lhsValueTime = this.getValueTime();
            Time rhsValueTime;
            rhsValueTime = that.getValueTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueTime", lhsValueTime), LocatorUtils.property(thatLocator, "valueTime", rhsValueTime), lhsValueTime, rhsValueTime)) {
                return false;
            }
        }
        {
            Code lhsValueCode;
            lhsValueCode = this.getValueCode();
            Code rhsValueCode;
            rhsValueCode = that.getValueCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCode", lhsValueCode), LocatorUtils.property(thatLocator, "valueCode", rhsValueCode), lhsValueCode, rhsValueCode)) {
                return false;
            }
        }
        {
            Oid lhsValueOid;
            lhsValueOid = this.getValueOid();
            Oid rhsValueOid;
            rhsValueOid = that.getValueOid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueOid", lhsValueOid), LocatorUtils.property(thatLocator, "valueOid", rhsValueOid), lhsValueOid, rhsValueOid)) {
                return false;
            }
        }
        {
            Uuid lhsValueUuid;
            lhsValueUuid = this.getValueUuid();
            Uuid rhsValueUuid;
            rhsValueUuid = that.getValueUuid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueUuid", lhsValueUuid), LocatorUtils.property(thatLocator, "valueUuid", rhsValueUuid), lhsValueUuid, rhsValueUuid)) {
                return false;
            }
        }
        {
            Id lhsValueId;
            lhsValueId = this.getValueId();
            Id rhsValueId;
            rhsValueId = that.getValueId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueId", lhsValueId), LocatorUtils.property(thatLocator, "valueId", rhsValueId), lhsValueId, rhsValueId)) {
                return false;
            }
        }
        {
            UnsignedInt lhsValueUnsignedInt;
            lhsValueUnsignedInt = this.getValueUnsignedInt();
            UnsignedInt rhsValueUnsignedInt;
            rhsValueUnsignedInt = that.getValueUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueUnsignedInt", lhsValueUnsignedInt), LocatorUtils.property(thatLocator, "valueUnsignedInt", rhsValueUnsignedInt), lhsValueUnsignedInt, rhsValueUnsignedInt)) {
                return false;
            }
        }
        {
            PositiveInt lhsValuePositiveInt;
            lhsValuePositiveInt = this.getValuePositiveInt();
            PositiveInt rhsValuePositiveInt;
            rhsValuePositiveInt = that.getValuePositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valuePositiveInt", lhsValuePositiveInt), LocatorUtils.property(thatLocator, "valuePositiveInt", rhsValuePositiveInt), lhsValuePositiveInt, rhsValuePositiveInt)) {
                return false;
            }
        }
        {
            Markdown lhsValueMarkdown;
            lhsValueMarkdown = this.getValueMarkdown();
            Markdown rhsValueMarkdown;
            rhsValueMarkdown = that.getValueMarkdown();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueMarkdown", lhsValueMarkdown), LocatorUtils.property(thatLocator, "valueMarkdown", rhsValueMarkdown), lhsValueMarkdown, rhsValueMarkdown)) {
                return false;
            }
        }
        {
            Annotation lhsValueAnnotation;
            lhsValueAnnotation = this.getValueAnnotation();
            Annotation rhsValueAnnotation;
            rhsValueAnnotation = that.getValueAnnotation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueAnnotation", lhsValueAnnotation), LocatorUtils.property(thatLocator, "valueAnnotation", rhsValueAnnotation), lhsValueAnnotation, rhsValueAnnotation)) {
                return false;
            }
        }
        {
            Attachment lhsValueAttachment;
            lhsValueAttachment = this.getValueAttachment();
            Attachment rhsValueAttachment;
            rhsValueAttachment = that.getValueAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueAttachment", lhsValueAttachment), LocatorUtils.property(thatLocator, "valueAttachment", rhsValueAttachment), lhsValueAttachment, rhsValueAttachment)) {
                return false;
            }
        }
        {
            Identifier lhsValueIdentifier;
            lhsValueIdentifier = this.getValueIdentifier();
            Identifier rhsValueIdentifier;
            rhsValueIdentifier = that.getValueIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueIdentifier", lhsValueIdentifier), LocatorUtils.property(thatLocator, "valueIdentifier", rhsValueIdentifier), lhsValueIdentifier, rhsValueIdentifier)) {
                return false;
            }
        }
        {
            CodeableConcept lhsValueCodeableConcept;
            lhsValueCodeableConcept = this.getValueCodeableConcept();
            CodeableConcept rhsValueCodeableConcept;
            rhsValueCodeableConcept = that.getValueCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCodeableConcept", lhsValueCodeableConcept), LocatorUtils.property(thatLocator, "valueCodeableConcept", rhsValueCodeableConcept), lhsValueCodeableConcept, rhsValueCodeableConcept)) {
                return false;
            }
        }
        {
            Coding lhsValueCoding;
            lhsValueCoding = this.getValueCoding();
            Coding rhsValueCoding;
            rhsValueCoding = that.getValueCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueCoding", lhsValueCoding), LocatorUtils.property(thatLocator, "valueCoding", rhsValueCoding), lhsValueCoding, rhsValueCoding)) {
                return false;
            }
        }
        {
            Quantity lhsValueQuantity;
            lhsValueQuantity = this.getValueQuantity();
            Quantity rhsValueQuantity;
            rhsValueQuantity = that.getValueQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueQuantity", lhsValueQuantity), LocatorUtils.property(thatLocator, "valueQuantity", rhsValueQuantity), lhsValueQuantity, rhsValueQuantity)) {
                return false;
            }
        }
        {
            Range lhsValueRange;
            lhsValueRange = this.getValueRange();
            Range rhsValueRange;
            rhsValueRange = that.getValueRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueRange", lhsValueRange), LocatorUtils.property(thatLocator, "valueRange", rhsValueRange), lhsValueRange, rhsValueRange)) {
                return false;
            }
        }
        {
            Period lhsValuePeriod;
            lhsValuePeriod = this.getValuePeriod();
            Period rhsValuePeriod;
            rhsValuePeriod = that.getValuePeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valuePeriod", lhsValuePeriod), LocatorUtils.property(thatLocator, "valuePeriod", rhsValuePeriod), lhsValuePeriod, rhsValuePeriod)) {
                return false;
            }
        }
        {
            Ratio lhsValueRatio;
            lhsValueRatio = this.getValueRatio();
            Ratio rhsValueRatio;
            rhsValueRatio = that.getValueRatio();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueRatio", lhsValueRatio), LocatorUtils.property(thatLocator, "valueRatio", rhsValueRatio), lhsValueRatio, rhsValueRatio)) {
                return false;
            }
        }
        {
            Reference lhsValueReference;
            lhsValueReference = this.getValueReference();
            Reference rhsValueReference;
            rhsValueReference = that.getValueReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueReference", lhsValueReference), LocatorUtils.property(thatLocator, "valueReference", rhsValueReference), lhsValueReference, rhsValueReference)) {
                return false;
            }
        }
        {
            SampledData lhsValueSampledData;
            lhsValueSampledData = this.getValueSampledData();
            SampledData rhsValueSampledData;
            rhsValueSampledData = that.getValueSampledData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueSampledData", lhsValueSampledData), LocatorUtils.property(thatLocator, "valueSampledData", rhsValueSampledData), lhsValueSampledData, rhsValueSampledData)) {
                return false;
            }
        }
        {
            Signature lhsValueSignature;
            lhsValueSignature = this.getValueSignature();
            Signature rhsValueSignature;
            rhsValueSignature = that.getValueSignature();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueSignature", lhsValueSignature), LocatorUtils.property(thatLocator, "valueSignature", rhsValueSignature), lhsValueSignature, rhsValueSignature)) {
                return false;
            }
        }
        {
            HumanName lhsValueHumanName;
            lhsValueHumanName = this.getValueHumanName();
            HumanName rhsValueHumanName;
            rhsValueHumanName = that.getValueHumanName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueHumanName", lhsValueHumanName), LocatorUtils.property(thatLocator, "valueHumanName", rhsValueHumanName), lhsValueHumanName, rhsValueHumanName)) {
                return false;
            }
        }
        {
            Address lhsValueAddress;
            lhsValueAddress = this.getValueAddress();
            Address rhsValueAddress;
            rhsValueAddress = that.getValueAddress();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueAddress", lhsValueAddress), LocatorUtils.property(thatLocator, "valueAddress", rhsValueAddress), lhsValueAddress, rhsValueAddress)) {
                return false;
            }
        }
        {
            ContactPoint lhsValueContactPoint;
            lhsValueContactPoint = this.getValueContactPoint();
            ContactPoint rhsValueContactPoint;
            rhsValueContactPoint = that.getValueContactPoint();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueContactPoint", lhsValueContactPoint), LocatorUtils.property(thatLocator, "valueContactPoint", rhsValueContactPoint), lhsValueContactPoint, rhsValueContactPoint)) {
                return false;
            }
        }
        {
            Timing lhsValueTiming;
            lhsValueTiming = this.getValueTiming();
            Timing rhsValueTiming;
            rhsValueTiming = that.getValueTiming();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueTiming", lhsValueTiming), LocatorUtils.property(thatLocator, "valueTiming", rhsValueTiming), lhsValueTiming, rhsValueTiming)) {
                return false;
            }
        }
        {
            Meta lhsValueMeta;
            lhsValueMeta = this.getValueMeta();
            Meta rhsValueMeta;
            rhsValueMeta = that.getValueMeta();
            // Last value slot compared. Its position follows the field declaration and propOrder
            // order, which this method keeps throughout.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueMeta", lhsValueMeta), LocatorUtils.property(thatLocator, "valueMeta", rhsValueMeta), lhsValueMeta, rhsValueMeta)) {
                return false;
            }
        }
        {
            java.lang.String lhsUrl;
            lhsUrl = this.getUrl();
            java.lang.String rhsUrl;
            rhsUrl = that.getUrl();
            // url is compared last even though it is the required member. A url mismatch is
            // therefore found only after all thirty-four value slots have matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "url", lhsUrl), LocatorUtils.property(thatLocator, "url", rhsUrl), lhsUrl, rhsUrl)) {
                return false;
            }
        }
        // Reached only when the Element part and all thirty-five properties matched under the
        // strategy.
        return true;
    }

    // Standard equals entry point. It uses the shared JAXBEqualsStrategy instance with no
    // locators, so hash-based collections see the same property-by-property equality as the
    // locator form.
    public boolean equals(Object object) {
        // INSTANCE is a static field, so the same strategy object serves every call and none is
        // created per comparison.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each property into a running hash. The total starts from Element's hash, and each
    // block hands the current total and one field to the strategy, which returns the new total.
    // Fields go in with the same set and order that equals compares. Objects equal under the
    // paired strategies therefore get the same hash, and a field added to one method must be added
    // to the other.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeding from super keeps Element's state in the hash, mirroring the super.equals call
        // that equals makes before comparing the value slots.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Boolean theValueBoolean;
            theValueBoolean = this.getValueBoolean();
            // Each block runs whether or not its field is set. A null field is handed to the
            // strategy like any other value, and the strategy decides what it adds to the total.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueBoolean", theValueBoolean), currentHashCode, theValueBoolean);
        }
        {
            Integer theValueInteger;
            theValueInteger = this.getValueInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueInteger", theValueInteger), currentHashCode, theValueInteger);
        }
        {
            Decimal theValueDecimal;
            theValueDecimal = this.getValueDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueDecimal", theValueDecimal), currentHashCode, theValueDecimal);
        }
        {
            Base64Binary theValueBase64Binary;
            theValueBase64Binary = this.getValueBase64Binary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueBase64Binary", theValueBase64Binary), currentHashCode, theValueBase64Binary);
        }
        {
            Instant theValueInstant;
            theValueInstant = this.getValueInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueInstant", theValueInstant), currentHashCode, theValueInstant);
        }
        {
            String theValueString;
            theValueString = this.getValueString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueString", theValueString), currentHashCode, theValueString);
        }
        {
            Uri theValueUri;
            theValueUri = this.getValueUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueUri", theValueUri), currentHashCode, theValueUri);
        }
        {
            Date theValueDate;
            theValueDate = this.getValueDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueDate", theValueDate), currentHashCode, theValueDate);
        }
        {
            DateTime theValueDateTime;
            theValueDateTime = this.getValueDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueDateTime", theValueDateTime), currentHashCode, theValueDateTime);
        }
        {
            Time theValueTime;
            theValueTime = this.getValueTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueTime", theValueTime), currentHashCode, theValueTime);
        }
        {
            Code theValueCode;
            theValueCode = this.getValueCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCode", theValueCode), currentHashCode, theValueCode);
        }
        {
            Oid theValueOid;
            theValueOid = this.getValueOid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueOid", theValueOid), currentHashCode, theValueOid);
        }
        {
            Uuid theValueUuid;
            theValueUuid = this.getValueUuid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueUuid", theValueUuid), currentHashCode, theValueUuid);
        }
        {
            Id theValueId;
            theValueId = this.getValueId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueId", theValueId), currentHashCode, theValueId);
        }
        {
            UnsignedInt theValueUnsignedInt;
            theValueUnsignedInt = this.getValueUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueUnsignedInt", theValueUnsignedInt), currentHashCode, theValueUnsignedInt);
        }
        {
            PositiveInt theValuePositiveInt;
            theValuePositiveInt = this.getValuePositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valuePositiveInt", theValuePositiveInt), currentHashCode, theValuePositiveInt);
        }
        {
            Markdown theValueMarkdown;
            theValueMarkdown = this.getValueMarkdown();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueMarkdown", theValueMarkdown), currentHashCode, theValueMarkdown);
        }
        {
            Annotation theValueAnnotation;
            theValueAnnotation = this.getValueAnnotation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueAnnotation", theValueAnnotation), currentHashCode, theValueAnnotation);
        }
        {
            Attachment theValueAttachment;
            theValueAttachment = this.getValueAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueAttachment", theValueAttachment), currentHashCode, theValueAttachment);
        }
        {
            Identifier theValueIdentifier;
            theValueIdentifier = this.getValueIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueIdentifier", theValueIdentifier), currentHashCode, theValueIdentifier);
        }
        {
            CodeableConcept theValueCodeableConcept;
            theValueCodeableConcept = this.getValueCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCodeableConcept", theValueCodeableConcept), currentHashCode, theValueCodeableConcept);
        }
        {
            Coding theValueCoding;
            theValueCoding = this.getValueCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueCoding", theValueCoding), currentHashCode, theValueCoding);
        }
        {
            Quantity theValueQuantity;
            theValueQuantity = this.getValueQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueQuantity", theValueQuantity), currentHashCode, theValueQuantity);
        }
        {
            Range theValueRange;
            theValueRange = this.getValueRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueRange", theValueRange), currentHashCode, theValueRange);
        }
        {
            Period theValuePeriod;
            theValuePeriod = this.getValuePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valuePeriod", theValuePeriod), currentHashCode, theValuePeriod);
        }
        {
            Ratio theValueRatio;
            theValueRatio = this.getValueRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueRatio", theValueRatio), currentHashCode, theValueRatio);
        }
        {
            Reference theValueReference;
            theValueReference = this.getValueReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueReference", theValueReference), currentHashCode, theValueReference);
        }
        {
            SampledData theValueSampledData;
            theValueSampledData = this.getValueSampledData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueSampledData", theValueSampledData), currentHashCode, theValueSampledData);
        }
        {
            Signature theValueSignature;
            theValueSignature = this.getValueSignature();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueSignature", theValueSignature), currentHashCode, theValueSignature);
        }
        {
            HumanName theValueHumanName;
            theValueHumanName = this.getValueHumanName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueHumanName", theValueHumanName), currentHashCode, theValueHumanName);
        }
        {
            Address theValueAddress;
            theValueAddress = this.getValueAddress();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueAddress", theValueAddress), currentHashCode, theValueAddress);
        }
        {
            ContactPoint theValueContactPoint;
            theValueContactPoint = this.getValueContactPoint();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueContactPoint", theValueContactPoint), currentHashCode, theValueContactPoint);
        }
        {
            Timing theValueTiming;
            theValueTiming = this.getValueTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueTiming", theValueTiming), currentHashCode, theValueTiming);
        }
        {
            Meta theValueMeta;
            theValueMeta = this.getValueMeta();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueMeta", theValueMeta), currentHashCode, theValueMeta);
        }
        {
            java.lang.String theUrl;
            theUrl = this.getUrl();
            // url is folded in last, matching its place in equals. Reordering these blocks can
            // change the hash produced for the same data, so equals order and hash order are kept
            // together.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "url", theUrl), currentHashCode, theUrl);
        }
        // The total is not cached, so each call walks the Element part and all thirty-five
        // properties again.
        return currentHashCode;
    }

    // Uses JAXBHashCodeStrategy with a null locator, pairing with equals(Object), which uses
    // JAXBEqualsStrategy. The two defaults must stay matched for HashMap and HashSet lookups to
    // find equal extensions.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh StringBuilder through the JAXB string strategy. It passes a null
    // locator because this object is the root of the rendering.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field output in the strategy's start and end markers. The buffer passed in is both
    // written to and returned, so a caller rendering a larger object can pass its own buffer and
    // locator to have this Extension written inline.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        // Calls the overridable appendFields instead of listing fields here. A subclass that
        // overrides appendFields is therefore rendered with its extra fields between the same
        // start and end markers.
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes Element's fields first through super, then each value slot in declaration order, and
    // url last, labelling each with its field name. The strategy decides how a null field is
    // shown. The same buffer that came in is returned.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Boolean theValueBoolean;
            theValueBoolean = this.getValueBoolean();
            // Unlike equals, there is no early exit here. Every block runs, so every value slot
            // and url reach the strategy on each call.
            strategy.appendField(locator, this, "valueBoolean", buffer, theValueBoolean);
        }
        {
            Integer theValueInteger;
            theValueInteger = this.getValueInteger();
            strategy.appendField(locator, this, "valueInteger", buffer, theValueInteger);
        }
        {
            Decimal theValueDecimal;
            theValueDecimal = this.getValueDecimal();
            strategy.appendField(locator, this, "valueDecimal", buffer, theValueDecimal);
        }
        {
            Base64Binary theValueBase64Binary;
            theValueBase64Binary = this.getValueBase64Binary();
            strategy.appendField(locator, this, "valueBase64Binary", buffer, theValueBase64Binary);
        }
        {
            Instant theValueInstant;
            theValueInstant = this.getValueInstant();
            strategy.appendField(locator, this, "valueInstant", buffer, theValueInstant);
        }
        {
            String theValueString;
            theValueString = this.getValueString();
            // The key used here is the field name, the same one used in the equals and hashCode
            // locators. This keeps the three methods' property labels consistent with each other.
            strategy.appendField(locator, this, "valueString", buffer, theValueString);
        }
        {
            Uri theValueUri;
            theValueUri = this.getValueUri();
            strategy.appendField(locator, this, "valueUri", buffer, theValueUri);
        }
        {
            Date theValueDate;
            theValueDate = this.getValueDate();
            strategy.appendField(locator, this, "valueDate", buffer, theValueDate);
        }
        {
            DateTime theValueDateTime;
            theValueDateTime = this.getValueDateTime();
            strategy.appendField(locator, this, "valueDateTime", buffer, theValueDateTime);
        }
        {
            Time theValueTime;
            theValueTime = this.getValueTime();
            strategy.appendField(locator, this, "valueTime", buffer, theValueTime);
        }
        {
            Code theValueCode;
            theValueCode = this.getValueCode();
            strategy.appendField(locator, this, "valueCode", buffer, theValueCode);
        }
        {
            Oid theValueOid;
            theValueOid = this.getValueOid();
            strategy.appendField(locator, this, "valueOid", buffer, theValueOid);
        }
        {
            Uuid theValueUuid;
            theValueUuid = this.getValueUuid();
            strategy.appendField(locator, this, "valueUuid", buffer, theValueUuid);
        }
        {
            Id theValueId;
            theValueId = this.getValueId();
            strategy.appendField(locator, this, "valueId", buffer, theValueId);
        }
        {
            UnsignedInt theValueUnsignedInt;
            theValueUnsignedInt = this.getValueUnsignedInt();
            strategy.appendField(locator, this, "valueUnsignedInt", buffer, theValueUnsignedInt);
        }
        {
            PositiveInt theValuePositiveInt;
            theValuePositiveInt = this.getValuePositiveInt();
            strategy.appendField(locator, this, "valuePositiveInt", buffer, theValuePositiveInt);
        }
        {
            Markdown theValueMarkdown;
            theValueMarkdown = this.getValueMarkdown();
            strategy.appendField(locator, this, "valueMarkdown", buffer, theValueMarkdown);
        }
        {
            Annotation theValueAnnotation;
            theValueAnnotation = this.getValueAnnotation();
            strategy.appendField(locator, this, "valueAnnotation", buffer, theValueAnnotation);
        }
        {
            Attachment theValueAttachment;
            theValueAttachment = this.getValueAttachment();
            strategy.appendField(locator, this, "valueAttachment", buffer, theValueAttachment);
        }
        {
            Identifier theValueIdentifier;
            theValueIdentifier = this.getValueIdentifier();
            strategy.appendField(locator, this, "valueIdentifier", buffer, theValueIdentifier);
        }
        {
            CodeableConcept theValueCodeableConcept;
            theValueCodeableConcept = this.getValueCodeableConcept();
            strategy.appendField(locator, this, "valueCodeableConcept", buffer, theValueCodeableConcept);
        }
        {
            Coding theValueCoding;
            theValueCoding = this.getValueCoding();
            strategy.appendField(locator, this, "valueCoding", buffer, theValueCoding);
        }
        {
            Quantity theValueQuantity;
            theValueQuantity = this.getValueQuantity();
            strategy.appendField(locator, this, "valueQuantity", buffer, theValueQuantity);
        }
        {
            Range theValueRange;
            theValueRange = this.getValueRange();
            strategy.appendField(locator, this, "valueRange", buffer, theValueRange);
        }
        {
            Period theValuePeriod;
            theValuePeriod = this.getValuePeriod();
            strategy.appendField(locator, this, "valuePeriod", buffer, theValuePeriod);
        }
        {
            Ratio theValueRatio;
            theValueRatio = this.getValueRatio();
            strategy.appendField(locator, this, "valueRatio", buffer, theValueRatio);
        }
        {
            Reference theValueReference;
            theValueReference = this.getValueReference();
            strategy.appendField(locator, this, "valueReference", buffer, theValueReference);
        }
        {
            SampledData theValueSampledData;
            theValueSampledData = this.getValueSampledData();
            strategy.appendField(locator, this, "valueSampledData", buffer, theValueSampledData);
        }
        {
            Signature theValueSignature;
            theValueSignature = this.getValueSignature();
            strategy.appendField(locator, this, "valueSignature", buffer, theValueSignature);
        }
        {
            HumanName theValueHumanName;
            theValueHumanName = this.getValueHumanName();
            strategy.appendField(locator, this, "valueHumanName", buffer, theValueHumanName);
        }
        {
            Address theValueAddress;
            theValueAddress = this.getValueAddress();
            strategy.appendField(locator, this, "valueAddress", buffer, theValueAddress);
        }
        {
            ContactPoint theValueContactPoint;
            theValueContactPoint = this.getValueContactPoint();
            strategy.appendField(locator, this, "valueContactPoint", buffer, theValueContactPoint);
        }
        {
            Timing theValueTiming;
            theValueTiming = this.getValueTiming();
            strategy.appendField(locator, this, "valueTiming", buffer, theValueTiming);
        }
        {
            Meta theValueMeta;
            theValueMeta = this.getValueMeta();
            strategy.appendField(locator, this, "valueMeta", buffer, theValueMeta);
        }
        {
            java.lang.String theUrl;
            theUrl = this.getUrl();
            // url appears last in the text even though in XML it is an attribute written on the
            // start tag. The order here follows the field declarations, not the XML layout.
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        return buffer;
    }

}
