/*
 * Holds one named entry of an operation request or response as a JAXB-bound bean: a required name,
 * forty optional typed value fields, an optional embedded resource and a list of nested entries of
 * the same type, so entries form a tree. Field access binding means the XML layer reads and writes
 * the fields directly, in the propOrder sequence, without calling the setters. Callers fill an
 * entry through the set methods or the chaining with methods, which return the same object.
 * equals, hashCode and toString each handle the inherited fields first, then walk this class's
 * fields in one fixed order through a pluggable jaxb2-commons strategy. All three treat a missing
 * part list and an empty one alike.
 */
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
 * 
 *                 Operation Request or response.
 *             
 * 
 * <p>Classe Java de Parameters.Parameter complex type.
 * 
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * 
 * <pre>
 * &lt;complexType name="Parameters.Parameter"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://hl7.org/fhir}BackboneElement"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="name" type="{http://hl7.org/fhir}string"/&gt;
 *         &lt;element name="valueBoolean" type="{http://hl7.org/fhir}boolean" minOccurs="0"/&gt;
 *         &lt;element name="valueInteger" type="{http://hl7.org/fhir}integer" minOccurs="0"/&gt;
 *         &lt;element name="valueDecimal" type="{http://hl7.org/fhir}decimal" minOccurs="0"/&gt;
 *         &lt;element name="valueBase64Binary" type="{http://hl7.org/fhir}base64Binary" minOccurs="0"/&gt;
 *         &lt;element name="valueInstant" type="{http://hl7.org/fhir}instant" minOccurs="0"/&gt;
 *         &lt;element name="valueString" type="{http://hl7.org/fhir}string" minOccurs="0"/&gt;
 *         &lt;element name="valueUri" type="{http://hl7.org/fhir}uri" minOccurs="0"/&gt;
 *         &lt;element name="valueDate" type="{http://hl7.org/fhir}date" minOccurs="0"/&gt;
 *         &lt;element name="valueDateTime" type="{http://hl7.org/fhir}dateTime" minOccurs="0"/&gt;
 *         &lt;element name="valueTime" type="{http://hl7.org/fhir}time" minOccurs="0"/&gt;
 *         &lt;element name="valueCode" type="{http://hl7.org/fhir}code" minOccurs="0"/&gt;
 *         &lt;element name="valueOid" type="{http://hl7.org/fhir}oid" minOccurs="0"/&gt;
 *         &lt;element name="valueUuid" type="{http://hl7.org/fhir}uuid" minOccurs="0"/&gt;
 *         &lt;element name="valueId" type="{http://hl7.org/fhir}id" minOccurs="0"/&gt;
 *         &lt;element name="valueUnsignedInt" type="{http://hl7.org/fhir}unsignedInt" minOccurs="0"/&gt;
 *         &lt;element name="valuePositiveInt" type="{http://hl7.org/fhir}positiveInt" minOccurs="0"/&gt;
 *         &lt;element name="valueMarkdown" type="{http://hl7.org/fhir}markdown" minOccurs="0"/&gt;
 *         &lt;element name="valueAnnotation" type="{http://hl7.org/fhir}Annotation" minOccurs="0"/&gt;
 *         &lt;element name="valueAttachment" type="{http://hl7.org/fhir}Attachment" minOccurs="0"/&gt;
 *         &lt;element name="valueIdentifier" type="{http://hl7.org/fhir}Identifier" minOccurs="0"/&gt;
 *         &lt;element name="valueCodeableConcept" type="{http://hl7.org/fhir}CodeableConcept" minOccurs="0"/&gt;
 *         &lt;element name="valueCoding" type="{http://hl7.org/fhir}Coding" minOccurs="0"/&gt;
 *         &lt;element name="valueQuantity" type="{http://hl7.org/fhir}Quantity" minOccurs="0"/&gt;
 *         &lt;element name="valueRange" type="{http://hl7.org/fhir}Range" minOccurs="0"/&gt;
 *         &lt;element name="valuePeriod" type="{http://hl7.org/fhir}Period" minOccurs="0"/&gt;
 *         &lt;element name="valueRatio" type="{http://hl7.org/fhir}Ratio" minOccurs="0"/&gt;
 *         &lt;element name="valueReference" type="{http://hl7.org/fhir}Reference" minOccurs="0"/&gt;
 *         &lt;element name="valueSampledData" type="{http://hl7.org/fhir}SampledData" minOccurs="0"/&gt;
 *         &lt;element name="valueSignature" type="{http://hl7.org/fhir}Signature" minOccurs="0"/&gt;
 *         &lt;element name="valueHumanName" type="{http://hl7.org/fhir}HumanName" minOccurs="0"/&gt;
 *         &lt;element name="valueAddress" type="{http://hl7.org/fhir}Address" minOccurs="0"/&gt;
 *         &lt;element name="valueContactPoint" type="{http://hl7.org/fhir}ContactPoint" minOccurs="0"/&gt;
 *         &lt;element name="valueTiming" type="{http://hl7.org/fhir}Timing" minOccurs="0"/&gt;
 *         &lt;element name="valueMeta" type="{http://hl7.org/fhir}Meta" minOccurs="0"/&gt;
 *         &lt;element name="valueElementDefinition" type="{http://hl7.org/fhir}ElementDefinition" minOccurs="0"/&gt;
 *         &lt;element name="valueModuleMetadata" type="{http://hl7.org/fhir}ModuleMetadata" minOccurs="0"/&gt;
 *         &lt;element name="valueDataRequirement" type="{http://hl7.org/fhir}DataRequirement" minOccurs="0"/&gt;
 *         &lt;element name="valueActionDefinition" type="{http://hl7.org/fhir}ActionDefinition" minOccurs="0"/&gt;
 *         &lt;element name="valueParameterDefinition" type="{http://hl7.org/fhir}ParameterDefinition" minOccurs="0"/&gt;
 *         &lt;element name="valueTriggerDefinition" type="{http://hl7.org/fhir}TriggerDefinition" minOccurs="0"/&gt;
 *         &lt;element name="resource" type="{http://hl7.org/fhir}ResourceContainer" minOccurs="0"/&gt;
 *         &lt;element name="part" type="{http://hl7.org/fhir}Parameters.Parameter" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Parameters.Parameter", propOrder = {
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
    "valueTriggerDefinition",
    "resource",
    "part"
})
public class ParametersParameter
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // The annotation marks name as a required element in the bound schema, but no code here checks
    // it: setName and withName accept null, and equals compares a null name like any other value.
    @XmlElement(required = true)
    protected String name;
    // Each value field from here through valueTriggerDefinition is optional and stays null when
    // absent. No setter clears the others, so several may be set at once, and every one is still
    // compared, hashed, printed and marshalled.
    protected Boolean valueBoolean;
    protected Integer valueInteger;
    protected Decimal valueDecimal;
    protected Base64Binary valueBase64Binary;
    protected Instant valueInstant;
    // Shares its declared type with name but is a separate field with its own setter, so writing
    // one never changes the other.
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
    protected Meta valueMeta;
    protected ElementDefinition valueElementDefinition;
    protected ModuleMetadata valueModuleMetadata;
    protected DataRequirement valueDataRequirement;
    protected ActionDefinition valueActionDefinition;
    protected ParameterDefinition valueParameterDefinition;
    protected TriggerDefinition valueTriggerDefinition;
    // Holds an embedded resource container that is independent of every value field; this class
    // lets an entry carry a resource and a value together, or neither.
    protected ResourceContainer resource;
    // Child entries of this same class, which is how entries nest into a tree. The field stays
    // null until getPart or a withPart call creates the list, or until JAXB fills it directly
    // while reading XML.
    protected java.util.List<ParametersParameter> part;

    /**
     * Obtient la valeur de la propriété name.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        // Returns the stored reference itself, not a copy, so a caller that changes the returned
        // object changes this entry, including what equals and hashCode see.
        return name;
    }

    /**
     * Définit la valeur de la propriété name.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        // Stores the argument without any check, so null is accepted here even though the element
        // is marked required; every later read sees whatever was stored last.
        this.name = value;
    }

    /**
     * Obtient la valeur de la propriété valueBoolean.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getValueBoolean() {
        // Returns null when the entry carries no boolean value; a null here says nothing about
        // whether some other value field is set.
        return valueBoolean;
    }

    /**
     * Définit la valeur de la propriété valueBoolean.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setValueBoolean(Boolean value) {
        // Only this field changes. Calling setValueBoolean and then setValueString leaves both
        // non-null, and both then show up in equals, hashCode and toString.
        this.valueBoolean = value;
    }

    /**
     * Obtient la valeur de la propriété valueInteger.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getValueInteger() {
        // Hands out the held reference, so changes made through it appear in this entry's
        // comparisons and printed form without any setter call.
        return valueInteger;
    }

    /**
     * Définit la valeur de la propriété valueInteger.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setValueInteger(Integer value) {
        // Overwrites any earlier integer. Passing null returns the field to the same state as an
        // entry that never set it, so the two look alike to every method in this class.
        this.valueInteger = value;
    }

    /**
     * Obtient la valeur de la propriété valueDecimal.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getValueDecimal() {
        // Null means no decimal value; the getter never creates a default object.
        return valueDecimal;
    }

    /**
     * Définit la valeur de la propriété valueDecimal.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setValueDecimal(Decimal value) {
        // No parsing, scale or rounding happens here; the Decimal object is stored by reference
        // and later handed unchanged to the equality, hash and print strategies.
        this.valueDecimal = value;
    }

    /**
     * Obtient la valeur de la propriété valueBase64Binary.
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
     * Définit la valeur de la propriété valueBase64Binary.
     * 
     * @param value
     *     allowed object is
     *     {@link Base64Binary }
     *     
     */
    public void setValueBase64Binary(Base64Binary value) {
        // The object is kept by reference with no copy, so if the caller changes it after this
        // call the stored value changes too.
        this.valueBase64Binary = value;
    }

    /**
     * Obtient la valeur de la propriété valueInstant.
     * 
     * @return
     *     possible object is
     *     {@link Instant }
     *     
     */
    public Instant getValueInstant() {
        // Returns the stored instant or null; it is read by equals and hashCode through this same
        // getter.
        return valueInstant;
    }

    /**
     * Définit la valeur de la propriété valueInstant.
     * 
     * @param value
     *     allowed object is
     *     {@link Instant }
     *     
     */
    public void setValueInstant(Instant value) {
        // Stored with no check against the other date and time fields; valueDate, valueDateTime,
        // valueTime and valueInstant can all be set on one entry at the same time.
        this.valueInstant = value;
    }

    /**
     * Obtient la valeur de la propriété valueString.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValueString() {
        return valueString;
    }

    /**
     * Définit la valeur de la propriété valueString.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValueString(String value) {
        // Writes only valueString; name keeps its own value even though both fields share the same
        // declared type.
        this.valueString = value;
    }

    /**
     * Obtient la valeur de la propriété valueUri.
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
     * Définit la valeur de la propriété valueUri.
     * 
     * @param value
     *     allowed object is
     *     {@link Uri }
     *     
     */
    public void setValueUri(Uri value) {
        // No syntax check is done here; the value goes straight into the field that JAXB writes as
        // the valueUri element.
        this.valueUri = value;
    }

    /**
     * Obtient la valeur de la propriété valueDate.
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
     * Définit la valeur de la propriété valueDate.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setValueDate(Date value) {
        // Replaces only valueDate; valueDateTime keeps its own value, so both can sit side by side
        // on the same entry.
        this.valueDate = value;
    }

    /**
     * Obtient la valeur de la propriété valueDateTime.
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
     * Définit la valeur de la propriété valueDateTime.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setValueDateTime(DateTime value) {
        // Last write wins: two calls in a row keep only the second argument, and this entry no
        // longer refers to the first object.
        this.valueDateTime = value;
    }

    /**
     * Obtient la valeur de la propriété valueTime.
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
     * Définit la valeur de la propriété valueTime.
     * 
     * @param value
     *     allowed object is
     *     {@link Time }
     *     
     */
    public void setValueTime(Time value) {
        // Null is accepted and clears the field; no argument makes this setter throw.
        this.valueTime = value;
    }

    /**
     * Obtient la valeur de la propriété valueCode.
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
     * Définit la valeur de la propriété valueCode.
     * 
     * @param value
     *     allowed object is
     *     {@link Code }
     *     
     */
    public void setValueCode(Code value) {
        // Stored without checking it against any list of codes; what counts as a valid code is not
        // decided in this class.
        this.valueCode = value;
    }

    /**
     * Obtient la valeur de la propriété valueOid.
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
     * Définit la valeur de la propriété valueOid.
     * 
     * @param value
     *     allowed object is
     *     {@link Oid }
     *     
     */
    public void setValueOid(Oid value) {
        // Kept by reference like the other value fields; this setter does no format checking.
        this.valueOid = value;
    }

    /**
     * Obtient la valeur de la propriété valueUuid.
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
     * Définit la valeur de la propriété valueUuid.
     * 
     * @param value
     *     allowed object is
     *     {@link Uuid }
     *     
     */
    public void setValueUuid(Uuid value) {
        // Does not touch valueId or valueOid; each has its own field and its own block in equals,
        // hashCode and appendFields.
        this.valueUuid = value;
    }

    /**
     * Obtient la valeur de la propriété valueId.
     * 
     * @return
     *     possible object is
     *     {@link Id }
     *     
     */
    public Id getValueId() {
        // Returns this class's valueId field, which is separate from the id inherited from the
        // parent type.
        return valueId;
    }

    /**
     * Définit la valeur de la propriété valueId.
     * 
     * @param value
     *     allowed object is
     *     {@link Id }
     *     
     */
    public void setValueId(Id value) {
        // Distinct from the inherited id that withId sets: this writes the valueId field, while
        // withId goes through the parent type's setId.
        this.valueId = value;
    }

    /**
     * Obtient la valeur de la propriété valueUnsignedInt.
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
     * Définit la valeur de la propriété valueUnsignedInt.
     * 
     * @param value
     *     allowed object is
     *     {@link UnsignedInt }
     *     
     */
    public void setValueUnsignedInt(UnsignedInt value) {
        // No range test runs here; whatever object is passed is stored, and the same holds for
        // valuePositiveInt below.
        this.valueUnsignedInt = value;
    }

    /**
     * Obtient la valeur de la propriété valuePositiveInt.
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
     * Définit la valeur de la propriété valuePositiveInt.
     * 
     * @param value
     *     allowed object is
     *     {@link PositiveInt }
     *     
     */
    public void setValuePositiveInt(PositiveInt value) {
        // Like the other setters this never throws; this class does not check that the stored
        // value is positive.
        this.valuePositiveInt = value;
    }

    /**
     * Obtient la valeur de la propriété valueMarkdown.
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
     * Définit la valeur de la propriété valueMarkdown.
     * 
     * @param value
     *     allowed object is
     *     {@link Markdown }
     *     
     */
    public void setValueMarkdown(Markdown value) {
        // Stored as an object reference; no rendering or escaping of its text takes place here.
        this.valueMarkdown = value;
    }

    /**
     * Obtient la valeur de la propriété valueAnnotation.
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
     * Définit la valeur de la propriété valueAnnotation.
     * 
     * @param value
     *     allowed object is
     *     {@link Annotation }
     *     
     */
    public void setValueAnnotation(Annotation value) {
        // As with the earlier fields, the object is stored by reference and later passed whole to
        // the strategy, which decides how to compare its contents.
        this.valueAnnotation = value;
    }

    /**
     * Obtient la valeur de la propriété valueAttachment.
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
     * Définit la valeur de la propriété valueAttachment.
     * 
     * @param value
     *     allowed object is
     *     {@link Attachment }
     *     
     */
    public void setValueAttachment(Attachment value) {
        // Replacing the attachment only drops this entry's reference to the old object; anything
        // else still holding the old one is not affected.
        this.valueAttachment = value;
    }

    /**
     * Obtient la valeur de la propriété valueIdentifier.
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
     * Définit la valeur de la propriété valueIdentifier.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setValueIdentifier(Identifier value) {
        // Unrelated to valueId and to the inherited id; each is a separate field with its own
        // setter.
        this.valueIdentifier = value;
    }

    /**
     * Obtient la valeur de la propriété valueCodeableConcept.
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
     * Définit la valeur de la propriété valueCodeableConcept.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeableConcept }
     *     
     */
    public void setValueCodeableConcept(CodeableConcept value) {
        // Setting both valueCodeableConcept and valueCoding is allowed here; nothing in this class
        // picks one over the other.
        this.valueCodeableConcept = value;
    }

    /**
     * Obtient la valeur de la propriété valueCoding.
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
     * Définit la valeur de la propriété valueCoding.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setValueCoding(Coding value) {
        // The argument is stored as is, so passing the same Coding object to two entries makes
        // them share it, and a change made through one entry shows in the other.
        this.valueCoding = value;
    }

    /**
     * Obtient la valeur de la propriété valueQuantity.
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
     * Définit la valeur de la propriété valueQuantity.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setValueQuantity(Quantity value) {
        // No unit or number is checked; the Quantity is stored and later appended by toString in
        // its own field block.
        this.valueQuantity = value;
    }

    /**
     * Obtient la valeur de la propriété valueRange.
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
     * Définit la valeur de la propriété valueRange.
     * 
     * @param value
     *     allowed object is
     *     {@link Range }
     *     
     */
    public void setValueRange(Range value) {
        // Stored by reference; this class does not inspect or check the bounds held inside the
        // Range object.
        this.valueRange = value;
    }

    /**
     * Obtient la valeur de la propriété valuePeriod.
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
     * Définit la valeur de la propriété valuePeriod.
     * 
     * @param value
     *     allowed object is
     *     {@link Period }
     *     
     */
    public void setValuePeriod(Period value) {
        // Overwrites only valuePeriod; valueTiming and the date and time fields keep their values.
        this.valuePeriod = value;
    }

    /**
     * Obtient la valeur de la propriété valueRatio.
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
     * Définit la valeur de la propriété valueRatio.
     * 
     * @param value
     *     allowed object is
     *     {@link Ratio }
     *     
     */
    public void setValueRatio(Ratio value) {
        // A null argument clears the ratio; any other object is kept without inspection.
        this.valueRatio = value;
    }

    /**
     * Obtient la valeur de la propriété valueReference.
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
     * Définit la valeur de la propriété valueReference.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setValueReference(Reference value) {
        // Separate from the resource field: setting a reference leaves the embedded resource as it
        // was, so an entry can carry both.
        this.valueReference = value;
    }

    /**
     * Obtient la valeur de la propriété valueSampledData.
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
     * Définit la valeur de la propriété valueSampledData.
     * 
     * @param value
     *     allowed object is
     *     {@link SampledData }
     *     
     */
    public void setValueSampledData(SampledData value) {
        // Stored as given; no limit on the size of the sampled data is applied here.
        this.valueSampledData = value;
    }

    /**
     * Obtient la valeur de la propriété valueSignature.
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
     * Définit la valeur de la propriété valueSignature.
     * 
     * @param value
     *     allowed object is
     *     {@link Signature }
     *     
     */
    public void setValueSignature(Signature value) {
        // Kept by reference; this setter neither verifies nor reads the signature object.
        this.valueSignature = value;
    }

    /**
     * Obtient la valeur de la propriété valueHumanName.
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
     * Définit la valeur de la propriété valueHumanName.
     * 
     * @param value
     *     allowed object is
     *     {@link HumanName }
     *     
     */
    public void setValueHumanName(HumanName value) {
        // Stored as given; whether two entries with different name objects count as equal later
        // depends on how the strategy compares them.
        this.valueHumanName = value;
    }

    /**
     * Obtient la valeur de la propriété valueAddress.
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
     * Définit la valeur de la propriété valueAddress.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setValueAddress(Address value) {
        // Replaces any earlier address; valueContactPoint is untouched.
        this.valueAddress = value;
    }

    /**
     * Obtient la valeur de la propriété valueContactPoint.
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
     * Définit la valeur de la propriété valueContactPoint.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactPoint }
     *     
     */
    public void setValueContactPoint(ContactPoint value) {
        // Stores the object; a later call with null removes it from the entry, and a null element
        // field is left out of the XML that JAXB writes.
        this.valueContactPoint = value;
    }

    /**
     * Obtient la valeur de la propriété valueTiming.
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
     * Définit la valeur de la propriété valueTiming.
     * 
     * @param value
     *     allowed object is
     *     {@link Timing }
     *     
     */
    public void setValueTiming(Timing value) {
        // Independent of valuePeriod; both may be set, and both then take part in equals and
        // hashCode.
        this.valueTiming = value;
    }

    /**
     * Obtient la valeur de la propriété valueMeta.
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
     * Définit la valeur de la propriété valueMeta.
     * 
     * @param value
     *     allowed object is
     *     {@link Meta }
     *     
     */
    public void setValueMeta(Meta value) {
        // Writes only this class's valueMeta field; no inherited state is changed.
        this.valueMeta = value;
    }

    /**
     * Obtient la valeur de la propriété valueElementDefinition.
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
     * Définit la valeur de la propriété valueElementDefinition.
     * 
     * @param value
     *     allowed object is
     *     {@link ElementDefinition }
     *     
     */
    public void setValueElementDefinition(ElementDefinition value) {
        // Stored by reference; toString later prints it through the strategy along with the rest
        // of the entry.
        this.valueElementDefinition = value;
    }

    /**
     * Obtient la valeur de la propriété valueModuleMetadata.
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
     * Définit la valeur de la propriété valueModuleMetadata.
     * 
     * @param value
     *     allowed object is
     *     {@link ModuleMetadata }
     *     
     */
    public void setValueModuleMetadata(ModuleMetadata value) {
        // Like every value setter, this replaces one field and leaves the other thirty-nine value
        // fields as they were.
        this.valueModuleMetadata = value;
    }

    /**
     * Obtient la valeur de la propriété valueDataRequirement.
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
     * Définit la valeur de la propriété valueDataRequirement.
     * 
     * @param value
     *     allowed object is
     *     {@link DataRequirement }
     *     
     */
    public void setValueDataRequirement(DataRequirement value) {
        // No validation of the object's contents happens here; it is stored and later compared as
        // a whole.
        this.valueDataRequirement = value;
    }

    /**
     * Obtient la valeur de la propriété valueActionDefinition.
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
     * Définit la valeur de la propriété valueActionDefinition.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionDefinition }
     *     
     */
    public void setValueActionDefinition(ActionDefinition value) {
        // Stored by reference; passing null clears the field so it drops out of marshalling.
        this.valueActionDefinition = value;
    }

    /**
     * Obtient la valeur de la propriété valueParameterDefinition.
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
     * Définit la valeur de la propriété valueParameterDefinition.
     * 
     * @param value
     *     allowed object is
     *     {@link ParameterDefinition }
     *     
     */
    public void setValueParameterDefinition(ParameterDefinition value) {
        // Takes a ParameterDefinition object as a value, which is unrelated to the nested part
        // entries; those are only added through getPart or withPart.
        this.valueParameterDefinition = value;
    }

    /**
     * Obtient la valeur de la propriété valueTriggerDefinition.
     * 
     * @return
     *     possible object is
     *     {@link TriggerDefinition }
     *     
     */
    public TriggerDefinition getValueTriggerDefinition() {
        return valueTriggerDefinition;
    }

    /**
     * Définit la valeur de la propriété valueTriggerDefinition.
     * 
     * @param value
     *     allowed object is
     *     {@link TriggerDefinition }
     *     
     */
    public void setValueTriggerDefinition(TriggerDefinition value) {
        // Last of the value setters; the value fields run from valueBoolean to here in the same
        // order as the propOrder list, which is also the order used by equals, hashCode and
        // appendFields.
        this.valueTriggerDefinition = value;
    }

    /**
     * Obtient la valeur de la propriété resource.
     * 
     * @return
     *     possible object is
     *     {@link ResourceContainer }
     *     
     */
    public ResourceContainer getResource() {
        // Returns the embedded resource container or null; never creates one on demand, unlike
        // getPart.
        return resource;
    }

    /**
     * Définit la valeur de la propriété resource.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceContainer }
     *     
     */
    public void setResource(ResourceContainer value) {
        // Sets the embedded resource independently of all value fields and of the part list.
        this.resource = value;
    }

    /**
     * Gets the value of the part property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the part property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPart().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParametersParameter }
     * 
     * 
     */
    public java.util.List<ParametersParameter> getPart() {
        // Creates the list on first use, so even a read-only call leaves an empty list behind. The
        // equality, hash and print code treat that empty list like null, so this side effect does
        // not change their results.
        if (part == null) {
            // The new ArrayList is owned by this entry and returned live: adding or removing
            // through it changes the entry directly, and the list accepts null and duplicate
            // children.
            part = new ArrayList<ParametersParameter>();
        }
        // Always the same list object once created, so a caller may keep it and add to it later.
        return this.part;
    }

    // Chaining form of setName: it sets the field through the setter and returns this same object,
    // not a copy, so new ParametersParameter().withName(n).withValueString(s) builds one entry in
    // place.
    public ParametersParameter withName(String value) {
        setName(value);
        return this;
    }

    // Goes through setValueBoolean rather than writing the field, so any change to that setter
    // also applies here.
    public ParametersParameter withValueBoolean(Boolean value) {
        setValueBoolean(value);
        return this;
    }

    // Returns this, so chaining withValueInteger and then withValueString leaves both fields set
    // on the same entry.
    public ParametersParameter withValueInteger(Integer value) {
        setValueInteger(value);
        return this;
    }

    // Passing null clears valueDecimal and still returns this, so a chain never breaks on a null
    // argument.
    public ParametersParameter withValueDecimal(Decimal value) {
        setValueDecimal(value);
        return this;
    }

    public ParametersParameter withValueBase64Binary(Base64Binary value) {
        setValueBase64Binary(value);
        return this;
    }

    public ParametersParameter withValueInstant(Instant value) {
        setValueInstant(value);
        return this;
    }

    // Delegates to setValueString; name is not affected even when the same object is passed to
    // both.
    public ParametersParameter withValueString(String value) {
        setValueString(value);
        return this;
    }

    public ParametersParameter withValueUri(Uri value) {
        setValueUri(value);
        return this;
    }

    // Sets only valueDate and returns this for further chained calls.
    public ParametersParameter withValueDate(Date value) {
        setValueDate(value);
        return this;
    }

    public ParametersParameter withValueDateTime(DateTime value) {
        setValueDateTime(value);
        return this;
    }

    public ParametersParameter withValueTime(Time value) {
        setValueTime(value);
        return this;
    }

    public ParametersParameter withValueCode(Code value) {
        setValueCode(value);
        return this;
    }

    public ParametersParameter withValueOid(Oid value) {
        setValueOid(value);
        return this;
    }

    public ParametersParameter withValueUuid(Uuid value) {
        setValueUuid(value);
        return this;
    }

    // Writes the valueId field, not the inherited id; use withId for that one.
    public ParametersParameter withValueId(Id value) {
        setValueId(value);
        return this;
    }

    // No range check on the way in; it simply calls the setter and returns this.
    public ParametersParameter withValueUnsignedInt(UnsignedInt value) {
        setValueUnsignedInt(value);
        return this;
    }

    public ParametersParameter withValuePositiveInt(PositiveInt value) {
        setValuePositiveInt(value);
        return this;
    }

    public ParametersParameter withValueMarkdown(Markdown value) {
        setValueMarkdown(value);
        return this;
    }

    // Stores the object by reference through setValueAnnotation and returns this.
    public ParametersParameter withValueAnnotation(Annotation value) {
        setValueAnnotation(value);
        return this;
    }

    public ParametersParameter withValueAttachment(Attachment value) {
        setValueAttachment(value);
        return this;
    }

    public ParametersParameter withValueIdentifier(Identifier value) {
        setValueIdentifier(value);
        return this;
    }

    // Does not clear valueCoding; chaining both methods leaves both set.
    public ParametersParameter withValueCodeableConcept(CodeableConcept value) {
        setValueCodeableConcept(value);
        return this;
    }

    public ParametersParameter withValueCoding(Coding value) {
        setValueCoding(value);
        return this;
    }

    public ParametersParameter withValueQuantity(Quantity value) {
        setValueQuantity(value);
        return this;
    }

    public ParametersParameter withValueRange(Range value) {
        setValueRange(value);
        return this;
    }

    public ParametersParameter withValuePeriod(Period value) {
        setValuePeriod(value);
        return this;
    }

    public ParametersParameter withValueRatio(Ratio value) {
        setValueRatio(value);
        return this;
    }

    // Chains like the others; setting a reference here leaves any resource set by withResource in
    // place.
    public ParametersParameter withValueReference(Reference value) {
        setValueReference(value);
        return this;
    }

    public ParametersParameter withValueSampledData(SampledData value) {
        setValueSampledData(value);
        return this;
    }

    public ParametersParameter withValueSignature(Signature value) {
        setValueSignature(value);
        return this;
    }

    public ParametersParameter withValueHumanName(HumanName value) {
        setValueHumanName(value);
        return this;
    }

    public ParametersParameter withValueAddress(Address value) {
        setValueAddress(value);
        return this;
    }

    public ParametersParameter withValueContactPoint(ContactPoint value) {
        setValueContactPoint(value);
        return this;
    }

    public ParametersParameter withValueTiming(Timing value) {
        setValueTiming(value);
        return this;
    }

    public ParametersParameter withValueMeta(Meta value) {
        setValueMeta(value);
        return this;
    }

    // Thin wrapper over setValueElementDefinition that returns this for chaining.
    public ParametersParameter withValueElementDefinition(ElementDefinition value) {
        setValueElementDefinition(value);
        return this;
    }

    public ParametersParameter withValueModuleMetadata(ModuleMetadata value) {
        setValueModuleMetadata(value);
        return this;
    }

    public ParametersParameter withValueDataRequirement(DataRequirement value) {
        setValueDataRequirement(value);
        return this;
    }

    public ParametersParameter withValueActionDefinition(ActionDefinition value) {
        setValueActionDefinition(value);
        return this;
    }

    public ParametersParameter withValueParameterDefinition(ParameterDefinition value) {
        setValueParameterDefinition(value);
        return this;
    }

    // Last of the value wrappers; each of the forty value fields has one with method that calls
    // its setter and returns this.
    public ParametersParameter withValueTriggerDefinition(TriggerDefinition value) {
        setValueTriggerDefinition(value);
        return this;
    }

    // Sets the embedded resource through setResource and returns this, with no effect on the value
    // fields or the part list.
    public ParametersParameter withResource(ResourceContainer value) {
        setResource(value);
        return this;
    }

    // Appends rather than replaces: on an entry whose part list is [c], withPart(a, b) gives [c,
    // a, b]. The list is created first if needed, through getPart.
    public ParametersParameter withPart(ParametersParameter... values) {
        // A null array is ignored and the method still returns this, so
        // withPart((ParametersParameter[]) null) changes nothing.
        if (values!= null) {
            for (ParametersParameter value: values) {
                // Elements are added one by one in argument order; a null element is added as a
                // null child, and passing the same child twice keeps both entries.
                getPart().add(value);
            }
        }
        return this;
    }

    // Collection form of withPart: existing children stay and the new ones follow in the
    // collection's iteration order.
    public ParametersParameter withPart(Collection<ParametersParameter> values) {
        if (values!= null) {
            // addAll copies the collection's elements into the held list at call time, so later
            // changes to the argument collection do not reach this entry.
            getPart().addAll(values);
        }
        return this;
    }

    // Overrides the inherited method with a narrower return type, so a chain that adds modifier
    // extensions still returns a ParametersParameter and can go on to withName or withPart.
    @Override
    public ParametersParameter withModifierExtension(Extension... values) {
        // A null array is skipped; otherwise each extension, including a null element, is appended
        // in order through the inherited getModifierExtension.
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form; a null collection is ignored and the elements are appended through the
    // inherited getter.
    @Override
    public ParametersParameter withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Same pattern as withModifierExtension but for the inherited extension list; the covariant
    // return keeps the chain typed as ParametersParameter.
    @Override
    public ParametersParameter withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection after any extensions already present; existing ones are never
    // removed.
    @Override
    public ParametersParameter withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Sets the inherited id through setId, which is separate from the valueId field of this class,
    // and returns this typed as ParametersParameter.
    @Override
    public ParametersParameter withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Compares the inherited state and then all forty-three fields of this class in declaration
    // order, stopping at the first difference; the locators only give the strategy property paths
    // and play no part in the result here.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so a null argument returns false before any field is read.
        if (!(object instanceof ParametersParameter)) {
            return false;
        }
        // The identity check comes after the type check, so it only saves the field walk for the
        // same object.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first with the same locators and strategy; if they differ,
        // no field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail here because the instanceof test above has passed.
        final ParametersParameter that = ((ParametersParameter) object);
        {
            String lhsName;
            // Each block reads both sides through the getters and passes them to the strategy with
            // a locator naming the property, so a strategy can report which property path
            // differed.
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            // The first mismatch returns at once; for example, two entries with different names
            // never reach the valueBoolean comparison.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            Boolean lhsValueBoolean;
            lhsValueBoolean = this.getValueBoolean();
            Boolean rhsValueBoolean;
            rhsValueBoolean = that.getValueBoolean();
            // Two entries with equal names but different valueBoolean values return false here,
            // and valueInteger and the fields after it are not compared.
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
            // Objects held by reference, like this Base64Binary, are compared by the strategy, not
            // by identity in this method.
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
            // Compares valueString separately from name, so an entry with name n and no
            // valueString differs from one with valueString n and a different name.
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
            // Date-like fields are compared one by one; an entry with only valueDate set differs
            // from one with only valueDateTime set, even if both describe the same moment.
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
            // No normalisation happens before comparison: the stored objects go to the strategy
            // exactly as the getters return them.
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
            // Coding and CodeableConcept are compared in separate blocks, so one entry using
            // valueCoding and another using valueCodeableConcept for the same thing are not equal.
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
            // Checked before resource, in declaration order; a mismatch here means the resource
            // comparison never runs.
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
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueTriggerDefinition", lhsValueTriggerDefinition), LocatorUtils.property(thatLocator, "valueTriggerDefinition", rhsValueTriggerDefinition), lhsValueTriggerDefinition, rhsValueTriggerDefinition)) {
                // End of the value fields; all forty have been matched if control reaches the
                // resource block.
                return false;
            }
        }
        {
            ResourceContainer lhsResource;
            lhsResource = this.getResource();
            ResourceContainer rhsResource;
            rhsResource = that.getResource();
            // The embedded resource container is compared as a whole object through the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "resource", lhsResource), LocatorUtils.property(thatLocator, "resource", rhsResource), lhsResource, rhsResource)) {
                return false;
            }
        }
        {
            java.util.List<ParametersParameter> lhsPart;
            // Reads the field directly so that no list is created, and turns an empty list into
            // null. Example: an entry whose part was never touched (null) and one on which
            // getPart() was only called (empty list) both give null here and compare equal.
            lhsPart = ((this.part!= null)&&(!this.part.isEmpty()))?this.getPart():null;
            java.util.List<ParametersParameter> rhsPart;
            // The other entry's field is read directly, which is allowed because both objects are
            // of this class; the same empty-to-null rule applies to it.
            rhsPart = ((that.part!= null)&&(!that.part.isEmpty()))?that.getPart():null;
            // With both lists non-empty, the strategy receives the full lists, so the order of
            // children matters as far as the strategy compares lists in order.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "part", lhsPart), LocatorUtils.property(thatLocator, "part", rhsPart), lhsPart, rhsPart)) {
                return false;
            }
        }
        // Reached only when the inherited state and all forty-three fields of this class matched.
        return true;
    }

    // Plain equals entry point used by collections and callers: it supplies the shared
    // JAXBEqualsStrategy instance and null root locators, then runs the field-by-field comparison
    // above.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the inherited hash so that inherited fields count, then folds in this
        // class's fields in the same order as equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theName;
            theName = this.getName();
            // Each step passes the running value and one field to the strategy, which returns the
            // new running value; reordering these blocks would change every hash value produced.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            Boolean theValueBoolean;
            theValueBoolean = this.getValueBoolean();
            // A null field still goes through the strategy, so an unset valueBoolean contributes
            // whatever the strategy gives for null rather than being skipped.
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
            // valueString and name are hashed at different positions, so swapping their contents
            // between two entries generally changes the result.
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
            // Like equals, hashing reads through the getters; a value changed through a getter's
            // returned object changes the hash, which matters for an entry kept in a hash-based
            // set or map.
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
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueTriggerDefinition", theValueTriggerDefinition), currentHashCode, theValueTriggerDefinition);
        }
        {
            ResourceContainer theResource;
            theResource = this.getResource();
            // Hashes the embedded resource as one object through the strategy.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "resource", theResource), currentHashCode, theResource);
        }
        {
            java.util.List<ParametersParameter> thePart;
            // Applies the same empty-to-null rule as equals, so an untouched part list and an
            // empty one hash alike, keeping hashCode in step with equals.
            thePart = ((this.part!= null)&&(!this.part.isEmpty()))?this.getPart():null;
            // Child entries reach the strategy inside the list; a deep tree of parts makes the
            // hash take time in proportion to its size.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "part", thePart), currentHashCode, thePart);
        }
        // The result folds the inherited hash and all forty-three fields of this class into one
        // int.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses the shared JAXBHashCodeStrategy instance so that results agree with equals(Object),
        // which uses the matching equals strategy.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // A null locator is passed because no property path is needed for a plain hash value.
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        // Prints through the shared JAXBToStringStrategy; the text layout comes entirely from that
        // strategy.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // A fresh buffer per call, so concurrent toString calls on different threads do not share
        // output.
        final StringBuilder buffer = new StringBuilder();
        // Delegates to append with a null root locator, which writes the start marker, all fields
        // and the end marker into the buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers; a parent printing this entry
    // as a nested value can pass its own locator and buffer here.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start marker must come before appendFields and the end marker after it, or the
        // nested output produced for child parts would be malformed.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed first, matching the order used by equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            String theName;
            theName = this.getName();
            // Each field is passed with its property name, and null values are passed too; the
            // strategy decides how, or whether, a null is shown.
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            Boolean theValueBoolean;
            theValueBoolean = this.getValueBoolean();
            // Printed in declaration order, so the output lists value fields in the same sequence
            // as the propOrder list.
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
            strategy.appendField(locator, this, "valueTriggerDefinition", buffer, theValueTriggerDefinition);
        }
        {
            ResourceContainer theResource;
            theResource = this.getResource();
            // The embedded resource is printed through the strategy like any other object.
            strategy.appendField(locator, this, "resource", buffer, theResource);
        }
        {
            java.util.List<ParametersParameter> thePart;
            // An empty part list is printed the same as a missing one, and reading the field
            // directly keeps toString from creating the list.
            thePart = ((this.part!= null)&&(!this.part.isEmpty()))?this.getPart():null;
            // A non-empty list is handed over whole, so every child entry is printed inside this
            // entry's output.
            strategy.appendField(locator, this, "part", buffer, thePart);
        }
        // Returns the same buffer it was given, so append can pass it on to its end marker and to
        // the caller.
        return buffer;
    }

}
