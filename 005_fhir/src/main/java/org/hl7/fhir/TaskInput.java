/*
 * Holds one named task input for JAXB binding: a required name plus forty optional value fields,
 * which the schema listing above treats as alternatives. JAXB reads and writes these fields
 * directly, in the order that propOrder fixes. The getters and setters touch only their own field.
 * Each with-method calls its setter and returns the same instance, so calls can be chained.
 * Equality, hashing and text output go through jaxb2-commons strategies. Each of them first runs
 * the inherited BackboneElement logic, then visits name and every value field in that same fixed
 * order, reading them through the getters.
 */
package org.hl7.fhir;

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
 * <p>TaskInput complex type की Java क्लास.
 * </p><p> नीचे दिया गया स्कीमा इस वर्ग में शामिल 
 * अपेक्षित सामग्री को निर्दिष्ट करता है।
 * 
 * <pre>
 * &lt;complexType name="Task.Input"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://hl7.org/fhir}BackboneElement"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{http://hl7.org/fhir}name"/&gt;
 *         &lt;choice&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueBoolean" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueInteger" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueDecimal" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueBase64Binary" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueInstant" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueString" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueUri" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueDate" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueDateTime" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueTime" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueCode" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueOid" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueUuid" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueId" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueUnsignedInt" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valuePositiveInt" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueMarkdown" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueAnnotation" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueAttachment" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueIdentifier" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueCodeableConcept" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueCoding" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueQuantity" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueRange" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valuePeriod" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueRatio" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueReference" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueSampledData" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueSignature" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueHumanName" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueAddress" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueContactPoint" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueTiming" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueMeta" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueElementDefinition" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueModuleMetadata" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueDataRequirement" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueActionDefinition" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueParameterDefinition" minOccurs="0"/&gt;
 *           &lt;element ref="{http://hl7.org/fhir}valueTriggerDefinition" minOccurs="0"/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Task.Input", propOrder = {
    "name",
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
    "valueMeta",
    "valueElementDefinition",
    "valueModuleMetadata",
    "valueDataRequirement",
    "valueActionDefinition",
    "valueParameterDefinition",
    "valueTriggerDefinition"
})
public class TaskInput
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Marked required, so the schema side gives name one mandatory occurrence, while every value
    // field may be absent. The setter below still accepts null, and nothing in this class stops an
    // instance without a name from being built, compared or printed.
    @XmlElement(required = true)
    protected String name;
    // First of the forty value fields that stand for the schema's choice. At most one is meant to
    // be set, yet no setter clears the others, so keeping a single alternative is the caller's
    // job. Each starts as null. With field access, JAXB fills only the fields whose elements
    // actually appear in the parsed XML.
    protected Boolean valueBoolean;
    // The XML element name is taken from the field name, because no name is given in an
    // annotation. Renaming this field therefore renames the element, and its propOrder entry must
    // be changed to match.
    protected Integer valueInteger;
    protected Decimal valueDecimal;
    protected Base64Binary valueBase64Binary;
    protected Instant valueInstant;
    // Uses the same simple type name as name. This class sits in package org.hl7.fhir, and a
    // same-package type called String would take precedence over java.lang.String for both fields.
    // That is why withId and toString spell out java.lang.String where they need the platform
    // type.
    protected String valueString;
    protected Uri valueUri;
    // valueDate, valueDateTime and valueTime are three separate alternatives with separate
    // elements. A value stored in one is never read by the getter, equals, hashCode or
    // appendFields entry of another.
    protected Date valueDate;
    protected DateTime valueDateTime;
    protected Time valueTime;
    protected Code valueCode;
    protected Oid valueOid;
    protected Uuid valueUuid;
    protected Id valueId;
    protected UnsignedInt valueUnsignedInt;
    // No check is made on the object stored here or in any other value field. Any limit its
    // contents must respect would live in its own type, not in this class.
    protected PositiveInt valuePositiveInt;
    protected Markdown valueMarkdown;
    protected Annotation valueAnnotation;
    protected Attachment valueAttachment;
    protected Identifier valueIdentifier;
    protected CodeableConcept valueCodeableConcept;
    protected Coding valueCoding;
    protected Quantity valueQuantity;
    protected Range valueRange;
    protected Period valuePeriod;
    protected Ratio valueRatio;
    // Holds the object exactly as the caller passed it. If two TaskInput instances are given the
    // same object, a change made through one is seen by the other.
    protected Reference valueReference;
    protected SampledData valueSampledData;
    protected Signature valueSignature;
    protected HumanName valueHumanName;
    protected Address valueAddress;
    protected ContactPoint valueContactPoint;
    protected Timing valueTiming;
    protected Meta valueMeta;
    protected ElementDefinition valueElementDefinition;
    protected ModuleMetadata valueModuleMetadata;
    protected DataRequirement valueDataRequirement;
    protected ActionDefinition valueActionDefinition;
    protected ParameterDefinition valueParameterDefinition;
    // Last mapped field. Adding a field after it means adding its name to propOrder, because JAXB
    // rejects a propOrder that leaves out a mapped field. It also means adding a matching block to
    // equals, hashCode and appendFields, so that all three keep covering the same set of
    // properties.
    protected TriggerDefinition valueTriggerDefinition;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        // Returns the stored reference itself, not a copy, so changes made through it change this
        // object and its hash code. equals, hashCode and appendFields read name through this
        // getter, so a subclass override would change what they see. JAXB does not use it, because
        // access is by field.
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
        // Stores the reference as given, null included, and checks nothing. withName goes through
        // here, but JAXB unmarshalling writes the field directly. Logic added to this setter would
        // therefore not run for parsed XML.
        this.name = value;
    }

    /**
     * Gets the value of the valueBoolean property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getValueBoolean() {
        // Returns null unless the boolean alternative was set, either by a setter, a with-method
        // or unmarshalling.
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
        // Sets only this alternative. Calling setValueBoolean and then setValueInteger leaves both
        // fields non-null. Both then take part in equals and hashCode, and both are passed to the
        // strategy by appendFields. To switch alternatives, pass null to the old setter first.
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
        // Passing null clears this alternative. It does not bring back any alternative that was
        // set before.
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
        // There is no synchronization and no volatile field. An instance that one thread sets
        // while another reads needs outside locking to be seen consistently.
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
        // Keeps the caller's object rather than a copy. A later change to that object shows up in
        // this instance's equals, hashCode and toString results.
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
        // Setting the same object twice leaves the instance unchanged; the second call simply
        // overwrites the field with itself.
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
        // Returns only the valueString alternative. It is never a fallback for name, even though
        // the two fields share a declared type.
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
        // Unlike setName, this field is optional in the schema. The two fields are written by
        // separate setters and compared separately.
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
        // Replaces any earlier valueDate. It does not touch valueDateTime or valueTime, so setting
        // one of the three does not clear another.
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
        // Returns null whenever the code alternative is not set, which is the normal state for all
        // but at most one value getter. Callers working out which alternative is present must test
        // each getter for null.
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
        // Stores the object as given. As with all setters here, it fires no notification and does
        // no validation.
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
        // Checks nothing about the object it stores. Whatever rules belong to this value are not
        // applied by TaskInput.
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
        // Holds a compound value. The stored object can still be changed through its own methods
        // after this call, and such changes alter this instance's hash code.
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
        // Overwrites only valueCodeableConcept. valueCoding is a separate alternative and keeps
        // whatever it held.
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
        // Replaces the whole Range reference. It does not merge the new value into an existing
        // one.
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
        // The Reference stored here is compared, hashed and printed as part of this object,
        // through the strategies used below.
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
        // Has the same store-by-reference behaviour as every other setter in this class.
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
        // Writes valueMeta, a value alternative of this element. It is unrelated to any metadata
        // kept by the superclass.
        this.valueMeta = value;
    }

    /**
     * Gets the value of the valueElementDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link ElementDefinition }
     *     
     */
    public ElementDefinition getValueElementDefinition() {
        return valueElementDefinition;
    }

    /**
     * Sets the value of the valueElementDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link ElementDefinition }
     *     
     */
    public void setValueElementDefinition(ElementDefinition value) {
        this.valueElementDefinition = value;
    }

    /**
     * Gets the value of the valueModuleMetadata property.
     * 
     * @return
     *     possible object is
     *     {@link ModuleMetadata }
     *     
     */
    public ModuleMetadata getValueModuleMetadata() {
        return valueModuleMetadata;
    }

    /**
     * Sets the value of the valueModuleMetadata property.
     * 
     * @param value
     *     allowed object is
     *     {@link ModuleMetadata }
     *     
     */
    public void setValueModuleMetadata(ModuleMetadata value) {
        this.valueModuleMetadata = value;
    }

    /**
     * Gets the value of the valueDataRequirement property.
     * 
     * @return
     *     possible object is
     *     {@link DataRequirement }
     *     
     */
    public DataRequirement getValueDataRequirement() {
        return valueDataRequirement;
    }

    /**
     * Sets the value of the valueDataRequirement property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataRequirement }
     *     
     */
    public void setValueDataRequirement(DataRequirement value) {
        // The stored object is shared, not copied. Reusing one DataRequirement across several
        // inputs links their state.
        this.valueDataRequirement = value;
    }

    /**
     * Gets the value of the valueActionDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link ActionDefinition }
     *     
     */
    public ActionDefinition getValueActionDefinition() {
        return valueActionDefinition;
    }

    /**
     * Sets the value of the valueActionDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionDefinition }
     *     
     */
    public void setValueActionDefinition(ActionDefinition value) {
        this.valueActionDefinition = value;
    }

    /**
     * Gets the value of the valueParameterDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link ParameterDefinition }
     *     
     */
    public ParameterDefinition getValueParameterDefinition() {
        return valueParameterDefinition;
    }

    /**
     * Sets the value of the valueParameterDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link ParameterDefinition }
     *     
     */
    public void setValueParameterDefinition(ParameterDefinition value) {
        this.valueParameterDefinition = value;
    }

    /**
     * Gets the value of the valueTriggerDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link TriggerDefinition }
     *     
     */
    public TriggerDefinition getValueTriggerDefinition() {
        // Last of the value getters. Its property matches the last block in equals, hashCode and
        // appendFields.
        return valueTriggerDefinition;
    }

    /**
     * Sets the value of the valueTriggerDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link TriggerDefinition }
     *     
     */
    public void setValueTriggerDefinition(TriggerDefinition value) {
        // The final setter in the choice. Like the others, it leaves the other thirty-nine value
        // fields as they were.
        this.valueTriggerDefinition = value;
    }

    // Fluent form of setName. It returns this same instance, not a copy, so new
    // TaskInput().withName(n).withValueCode(c) builds one object with two fields set.
    public TaskInput withName(String value) {
        // Going through the setter rather than the field means a subclass override of setName also
        // governs withName.
        setName(value);
        return this;
    }

    // Chaining two value with-methods, such as withValueBoolean(b).withValueInteger(i), leaves
    // both alternatives set, just as calling the two setters would.
    public TaskInput withValueBoolean(Boolean value) {
        setValueBoolean(value);
        // Returning this lets the next with-call act on the same object. Nothing is cloned along
        // the chain.
        return this;
    }

    public TaskInput withValueInteger(Integer value) {
        setValueInteger(value);
        return this;
    }

    public TaskInput withValueDecimal(Decimal value) {
        setValueDecimal(value);
        return this;
    }

    public TaskInput withValueBase64Binary(Base64Binary value) {
        setValueBase64Binary(value);
        return this;
    }

    public TaskInput withValueInstant(Instant value) {
        setValueInstant(value);
        return this;
    }

    // Writes only valueString. Use withName for the required name, even though both take the same
    // type.
    public TaskInput withValueString(String value) {
        setValueString(value);
        return this;
    }

    public TaskInput withValueUri(Uri value) {
        setValueUri(value);
        return this;
    }

    public TaskInput withValueDate(Date value) {
        setValueDate(value);
        return this;
    }

    public TaskInput withValueDateTime(DateTime value) {
        setValueDateTime(value);
        return this;
    }

    public TaskInput withValueTime(Time value) {
        setValueTime(value);
        return this;
    }

    // Shares the chaining rules of the other value with-methods: one field changes, and the same
    // instance comes back.
    public TaskInput withValueCode(Code value) {
        setValueCode(value);
        return this;
    }

    public TaskInput withValueOid(Oid value) {
        setValueOid(value);
        return this;
    }

    public TaskInput withValueUuid(Uuid value) {
        setValueUuid(value);
        return this;
    }

    public TaskInput withValueId(Id value) {
        setValueId(value);
        return this;
    }

    public TaskInput withValueUnsignedInt(UnsignedInt value) {
        setValueUnsignedInt(value);
        return this;
    }

    public TaskInput withValuePositiveInt(PositiveInt value) {
        setValuePositiveInt(value);
        return this;
    }

    public TaskInput withValueMarkdown(Markdown value) {
        setValueMarkdown(value);
        return this;
    }

    public TaskInput withValueAnnotation(Annotation value) {
        setValueAnnotation(value);
        return this;
    }

    public TaskInput withValueAttachment(Attachment value) {
        setValueAttachment(value);
        return this;
    }

    public TaskInput withValueIdentifier(Identifier value) {
        setValueIdentifier(value);
        return this;
    }

    public TaskInput withValueCodeableConcept(CodeableConcept value) {
        setValueCodeableConcept(value);
        return this;
    }

    public TaskInput withValueCoding(Coding value) {
        setValueCoding(value);
        return this;
    }

    public TaskInput withValueQuantity(Quantity value) {
        setValueQuantity(value);
        return this;
    }

    // The return type is TaskInput, so a chain can keep calling this class's own with-methods
    // after this one.
    public TaskInput withValueRange(Range value) {
        setValueRange(value);
        return this;
    }

    public TaskInput withValuePeriod(Period value) {
        setValuePeriod(value);
        return this;
    }

    public TaskInput withValueRatio(Ratio value) {
        setValueRatio(value);
        return this;
    }

    public TaskInput withValueReference(Reference value) {
        setValueReference(value);
        return this;
    }

    public TaskInput withValueSampledData(SampledData value) {
        setValueSampledData(value);
        return this;
    }

    public TaskInput withValueSignature(Signature value) {
        setValueSignature(value);
        return this;
    }

    public TaskInput withValueHumanName(HumanName value) {
        setValueHumanName(value);
        return this;
    }

    public TaskInput withValueAddress(Address value) {
        setValueAddress(value);
        return this;
    }

    public TaskInput withValueContactPoint(ContactPoint value) {
        setValueContactPoint(value);
        return this;
    }

    public TaskInput withValueTiming(Timing value) {
        setValueTiming(value);
        return this;
    }

    public TaskInput withValueMeta(Meta value) {
        setValueMeta(value);
        return this;
    }

    // Calls the setter, so it behaves like setValueElementDefinition: a reference is stored and no
    // other alternative is cleared.
    public TaskInput withValueElementDefinition(ElementDefinition value) {
        setValueElementDefinition(value);
        return this;
    }

    public TaskInput withValueModuleMetadata(ModuleMetadata value) {
        setValueModuleMetadata(value);
        return this;
    }

    public TaskInput withValueDataRequirement(DataRequirement value) {
        setValueDataRequirement(value);
        return this;
    }

    public TaskInput withValueActionDefinition(ActionDefinition value) {
        setValueActionDefinition(value);
        return this;
    }

    public TaskInput withValueParameterDefinition(ParameterDefinition value) {
        setValueParameterDefinition(value);
        return this;
    }

    // Last of the value with-methods. The methods that follow deal with inherited state rather
    // than this class's own fields.
    public TaskInput withValueTriggerDefinition(TriggerDefinition value) {
        setValueTriggerDefinition(value);
        return this;
    }

    // Redeclared with return type TaskInput so a chain can go on to this class's own with-methods
    // after adding extensions. It adds to the inherited modifier-extension list rather than
    // replacing it, so calling it twice with the same extension stores it twice.
    @Override
    public TaskInput withModifierExtension(Extension... values) {
        // A null array, as in withModifierExtension((Extension[]) null), is skipped and the list
        // is left as it was. An empty array also changes nothing.
        if (values!= null) {
            for (Extension value: values) {
                // Each element is passed to add one at a time, in array order. A null element
                // inside a non-null array is passed on as it is.
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the varargs method above. A null collection is skipped; otherwise every
    // element is appended in the collection's iteration order through a single addAll.
    @Override
    public TaskInput withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Same append-without-replace pattern as withModifierExtension, but it targets the list
    // returned by getExtension.
    @Override
    public TaskInput withExtension(Extension... values) {
        // A null array is skipped, so withExtension() with no arguments and
        // withExtension((Extension[]) null) both leave the list unchanged.
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. Otherwise all its elements go to the end of the list returned
    // by getExtension, in iteration order.
    @Override
    public TaskInput withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Takes java.lang.String explicitly, which names the platform type even if the package holds
    // its own String type. It forwards to the inherited setId and then returns this for chaining.
    @Override
    public TaskInput withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Compares two instances through the given strategy, with locators tracking the property path
    // being compared. Checks run in a fixed order: type, identity, inherited state, then name and
    // each value field in propOrder order. The first difference ends the method with false.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so a null argument returns false here before any field is
        // read. An instance of a subclass of TaskInput passes this test.
        if (!(object instanceof TaskInput)) {
            return false;
        }
        // The same object is equal to itself, so no field comparison is needed.
        if (this == object) {
            return true;
        }
        // The inherited comparison runs first. A mismatch in superclass state returns false
        // without reading name or any value field.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above already returned false for
        // anything else.
        final TaskInput that = ((TaskInput) object);
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            // Each property is compared under its own child locator, built from the parent locator
            // and the property name. A strategy that reports differences can therefore tell which
            // property differed. Both sides use the same name.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            Boolean lhsValueBoolean;
            lhsValueBoolean = this.getValueBoolean();
            Boolean rhsValueBoolean;
            rhsValueBoolean = that.getValueBoolean();
            // Worked case: a holds name n and valueBoolean b, and c holds name n and valueInteger
            // i. The name check passes, then the strategy gets b against null here.
            // JAXBEqualsStrategy treats a null on only one side as unequal, so false is returned
            // and valueInteger is never examined.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueBoolean", lhsValueBoolean), LocatorUtils.property(thatLocator, "valueBoolean", rhsValueBoolean), lhsValueBoolean, rhsValueBoolean)) {
                return false;
            }
        }
        {
            Integer lhsValueInteger;
            lhsValueInteger = this.getValueInteger();
            Integer rhsValueInteger;
            rhsValueInteger = that.getValueInteger();
            // With JAXBEqualsStrategy, null against null counts as equal. Alternatives that both
            // instances leave unset therefore never make them differ.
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
            String lhsValueString;
            lhsValueString = this.getValueString();
            String rhsValueString;
            rhsValueString = that.getValueString();
            // Compared separately from name. An instance with name x and no valueString does not
            // equal one with valueString x and no name.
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
            // valueDate is compared only against the other side's valueDate. A date stored in
            // valueDateTime on the other side does not match it.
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
            // For compound values, the jaxb2-commons strategy decides the comparison. When the
            // value's type implements Equals, that strategy hands the work to it with the child
            // locators, so nested objects are compared property by property too.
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
            // Two Reference objects are compared through the strategy, not by identity. Distinct
            // but equal-valued objects pass this check.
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
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueMeta", lhsValueMeta), LocatorUtils.property(thatLocator, "valueMeta", rhsValueMeta), lhsValueMeta, rhsValueMeta)) {
                return false;
            }
        }
        {
            ElementDefinition lhsValueElementDefinition;
            lhsValueElementDefinition = this.getValueElementDefinition();
            ElementDefinition rhsValueElementDefinition;
            rhsValueElementDefinition = that.getValueElementDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueElementDefinition", lhsValueElementDefinition), LocatorUtils.property(thatLocator, "valueElementDefinition", rhsValueElementDefinition), lhsValueElementDefinition, rhsValueElementDefinition)) {
                return false;
            }
        }
        {
            ModuleMetadata lhsValueModuleMetadata;
            lhsValueModuleMetadata = this.getValueModuleMetadata();
            ModuleMetadata rhsValueModuleMetadata;
            rhsValueModuleMetadata = that.getValueModuleMetadata();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueModuleMetadata", lhsValueModuleMetadata), LocatorUtils.property(thatLocator, "valueModuleMetadata", rhsValueModuleMetadata), lhsValueModuleMetadata, rhsValueModuleMetadata)) {
                return false;
            }
        }
        {
            DataRequirement lhsValueDataRequirement;
            lhsValueDataRequirement = this.getValueDataRequirement();
            DataRequirement rhsValueDataRequirement;
            rhsValueDataRequirement = that.getValueDataRequirement();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueDataRequirement", lhsValueDataRequirement), LocatorUtils.property(thatLocator, "valueDataRequirement", rhsValueDataRequirement), lhsValueDataRequirement, rhsValueDataRequirement)) {
                return false;
            }
        }
        {
            ActionDefinition lhsValueActionDefinition;
            lhsValueActionDefinition = this.getValueActionDefinition();
            ActionDefinition rhsValueActionDefinition;
            rhsValueActionDefinition = that.getValueActionDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueActionDefinition", lhsValueActionDefinition), LocatorUtils.property(thatLocator, "valueActionDefinition", rhsValueActionDefinition), lhsValueActionDefinition, rhsValueActionDefinition)) {
                return false;
            }
        }
        {
            ParameterDefinition lhsValueParameterDefinition;
            lhsValueParameterDefinition = this.getValueParameterDefinition();
            ParameterDefinition rhsValueParameterDefinition;
            rhsValueParameterDefinition = that.getValueParameterDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueParameterDefinition", lhsValueParameterDefinition), LocatorUtils.property(thatLocator, "valueParameterDefinition", rhsValueParameterDefinition), lhsValueParameterDefinition, rhsValueParameterDefinition)) {
                return false;
            }
        }
        {
            TriggerDefinition lhsValueTriggerDefinition;
            lhsValueTriggerDefinition = this.getValueTriggerDefinition();
            TriggerDefinition rhsValueTriggerDefinition;
            rhsValueTriggerDefinition = that.getValueTriggerDefinition();
            // Last field check. Passing it means every value alternative matched, set or unset.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueTriggerDefinition", lhsValueTriggerDefinition), LocatorUtils.property(thatLocator, "valueTriggerDefinition", rhsValueTriggerDefinition), lhsValueTriggerDefinition, rhsValueTriggerDefinition)) {
                return false;
            }
        }
        // Reached only when the inherited check and all forty-one checks of this class's own
        // properties agree.
        return true;
    }

    // Plain Object equality, used by collections and ordinary callers. It applies the default
    // rules of the method above.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators are passed because no property path needs recording for a plain equality
        // test.
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in name and each value field, in the same order and
    // over the same properties that equals compares. This keeps equal instances at equal hashes
    // when the default strategies are used. Reordering the blocks changes the numbers produced but
    // not which instances are equal.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeding with the inherited hash makes superclass state count, just as super.equals does
        // in the comparison above.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theName;
            theName = this.getName();
            // Each step hands the running total and one property's value to the strategy, which
            // returns the new running total. Null values are passed on too, so an unset
            // alternative still takes part in the sequence.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            Boolean theValueBoolean;
            theValueBoolean = this.getValueBoolean();
            // The hash depends on which alternative is set. Two instances with the same name but
            // different chosen alternatives will usually hash differently.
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
            // valueString is folded in at its own position, after valueInstant. The same string
            // stored in name instead lands at a different step and normally gives a different
            // total.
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
            // For compound values, the strategy decides how a hash is taken from the stored
            // object. That object's current contents therefore feed into this total.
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
            // Reads the field through its getter, like every block here, so a subclass override of
            // the getter changes the hash as well.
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
            ElementDefinition theValueElementDefinition;
            theValueElementDefinition = this.getValueElementDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueElementDefinition", theValueElementDefinition), currentHashCode, theValueElementDefinition);
        }
        {
            ModuleMetadata theValueModuleMetadata;
            theValueModuleMetadata = this.getValueModuleMetadata();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueModuleMetadata", theValueModuleMetadata), currentHashCode, theValueModuleMetadata);
        }
        {
            DataRequirement theValueDataRequirement;
            theValueDataRequirement = this.getValueDataRequirement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueDataRequirement", theValueDataRequirement), currentHashCode, theValueDataRequirement);
        }
        {
            ActionDefinition theValueActionDefinition;
            theValueActionDefinition = this.getValueActionDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueActionDefinition", theValueActionDefinition), currentHashCode, theValueActionDefinition);
        }
        {
            ParameterDefinition theValueParameterDefinition;
            theValueParameterDefinition = this.getValueParameterDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueParameterDefinition", theValueParameterDefinition), currentHashCode, theValueParameterDefinition);
        }
        {
            TriggerDefinition theValueTriggerDefinition;
            theValueTriggerDefinition = this.getValueTriggerDefinition();
            // Final fold. Its position matches the last check in equals, keeping the two methods
            // in step.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueTriggerDefinition", theValueTriggerDefinition), currentHashCode, theValueTriggerDefinition);
        }
        // The result depends on every field. Values are held by reference, so changing a stored
        // value object after this instance is put into a HashSet or used as a HashMap key changes
        // this result, and the entry can then no longer be found.
        return currentHashCode;
    }

    // Ordinary hashCode, kept consistent with equals(Object) by using the matching default hash
    // strategy.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // A null locator is passed because plain hashing records no property path.
        return this.hashCode(null, strategy);
    }

    // Builds text through the default JAXBToStringStrategy. The layout of the output is chosen by
    // that strategy, not by this class.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // A fresh builder is filled by append and then turned into the returned java.lang.String.
        final StringBuilder buffer = new StringBuilder();
        // A null locator marks this object as the root of the output rather than a nested
        // property.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes this object as one unit: the strategy's start marker, then all fields, then its end
    // marker, always in that order. The given buffer is returned so a parent object's output can
    // embed this one.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Must come before appendFields, so the strategy can open this object's section before any
        // field text is written.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        // Closes the section opened by appendStart. Without it, nested output would not be
        // balanced.
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited properties are written first, so the output lists superclass state before
        // name, mirroring the order used in equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            String theName;
            theName = this.getName();
            // Every property, null included, is passed to the strategy. Whether a null value is
            // printed or skipped is up to the strategy.
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            Boolean theValueBoolean;
            theValueBoolean = this.getValueBoolean();
            // Unset alternatives are handed over like set ones. The strategy's handling of null
            // decides how long and how noisy the output is.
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
            // Like every other field, it is written under its property name, so two alternatives
            // never share a label in the output.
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
            // A compound value is written through the strategy, which may nest its own fields
            // inside this object's text.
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
            ElementDefinition theValueElementDefinition;
            theValueElementDefinition = this.getValueElementDefinition();
            strategy.appendField(locator, this, "valueElementDefinition", buffer, theValueElementDefinition);
        }
        {
            ModuleMetadata theValueModuleMetadata;
            theValueModuleMetadata = this.getValueModuleMetadata();
            strategy.appendField(locator, this, "valueModuleMetadata", buffer, theValueModuleMetadata);
        }
        {
            DataRequirement theValueDataRequirement;
            theValueDataRequirement = this.getValueDataRequirement();
            strategy.appendField(locator, this, "valueDataRequirement", buffer, theValueDataRequirement);
        }
        {
            ActionDefinition theValueActionDefinition;
            theValueActionDefinition = this.getValueActionDefinition();
            strategy.appendField(locator, this, "valueActionDefinition", buffer, theValueActionDefinition);
        }
        {
            ParameterDefinition theValueParameterDefinition;
            theValueParameterDefinition = this.getValueParameterDefinition();
            strategy.appendField(locator, this, "valueParameterDefinition", buffer, theValueParameterDefinition);
        }
        {
            TriggerDefinition theValueTriggerDefinition;
            theValueTriggerDefinition = this.getValueTriggerDefinition();
            // The last field written, matching the last entry in propOrder.
            strategy.appendField(locator, this, "valueTriggerDefinition", buffer, theValueTriggerDefinition);
        }
        // Returns the same buffer it was given, now extended. No new builder is created.
        return buffer;
    }

}
