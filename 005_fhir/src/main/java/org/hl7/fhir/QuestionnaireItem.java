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
 * Fields are bound directly rather than through the getters, so the lazy list creation in the
 * getters plays no part in marshalling, and a null list is written as no elements. The propOrder
 * list fixes the element order in the XML, and each name in it must match a field name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Questionnaire.Item", propOrder = {
    "linkId",
    "concept",
    "prefix",
    "text",
    "type",
    "enableWhen",
    "required",
    "repeats",
    "readOnly",
    "maxLength",
    "options",
    "option",
    "initialBoolean",
    "initialDecimal",
    "initialInteger",
    "initialDate",
    "initialDateTime",
    "initialInstant",
    "initialTime",
    "initialString",
    "initialUri",
    "initialAttachment",
    "initialCoding",
    "initialQuantity",
    "initialReference",
    "item"
})
public class QuestionnaireItem
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Every field starts as null; the scalar getters return null until set, and only the list
    // getters create a value on demand.
    protected String linkId;
    protected java.util.List<Coding> concept;
    protected String prefix;
    protected String text;
    // The only field marked required in the schema binding; nothing in this class stops it from
    // being left null.
    @XmlElement(required = true)
    protected QuestionnaireItemType type;
    protected java.util.List<QuestionnaireEnableWhen> enableWhen;
    protected Boolean required;
    protected Boolean repeats;
    protected Boolean readOnly;
    protected Integer maxLength;
    protected Reference options;
    protected java.util.List<QuestionnaireOption> option;
    protected Boolean initialBoolean;
    protected Decimal initialDecimal;
    protected Integer initialInteger;
    protected Date initialDate;
    protected DateTime initialDateTime;
    protected Instant initialInstant;
    protected Time initialTime;
    protected String initialString;
    protected Uri initialUri;
    protected Attachment initialAttachment;
    protected Coding initialCoding;
    protected Quantity initialQuantity;
    protected Reference initialReference;
    // Child items of the same type, so items form a tree of any depth.
    protected java.util.List<QuestionnaireItem> item;

    /**
     * Gets the value of the linkId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLinkId() {
        return linkId;
    }

    /**
     * Sets the value of the linkId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinkId(String value) {
        this.linkId = value;
    }

    /**
     * Gets the value of the concept property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the concept property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConcept().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Coding }
     * 
     * 
     */
    public java.util.List<Coding> getConcept() {
        // Created on first access, so this getter never returns null, and calling it on a fresh
        // item allocates an empty list as a side effect.
        if (concept == null) {
            concept = new ArrayList<Coding>();
        }
        return this.concept;
    }

    /**
     * Gets the value of the prefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Sets the value of the prefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrefix(String value) {
        this.prefix = value;
    }

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link QuestionnaireItemType }
     *     
     */
    public QuestionnaireItemType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link QuestionnaireItemType }
     *     
     */
    public void setType(QuestionnaireItemType value) {
        this.type = value;
    }

    /**
     * Gets the value of the enableWhen property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the enableWhen property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEnableWhen().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link QuestionnaireEnableWhen }
     * 
     * 
     */
    public java.util.List<QuestionnaireEnableWhen> getEnableWhen() {
        // Created on first access; after this the field is no longer null even if nothing is
        // added.
        if (enableWhen == null) {
            enableWhen = new ArrayList<QuestionnaireEnableWhen>();
        }
        return this.enableWhen;
    }

    /**
     * Gets the value of the required property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getRequired() {
        return required;
    }

    /**
     * Sets the value of the required property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRequired(Boolean value) {
        this.required = value;
    }

    /**
     * Gets the value of the repeats property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getRepeats() {
        return repeats;
    }

    /**
     * Sets the value of the repeats property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRepeats(Boolean value) {
        this.repeats = value;
    }

    /**
     * Gets the value of the readOnly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Sets the value of the readOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadOnly(Boolean value) {
        this.readOnly = value;
    }

    /**
     * Gets the value of the maxLength property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getMaxLength() {
        return maxLength;
    }

    /**
     * Sets the value of the maxLength property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    /**
     * Gets the value of the options property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getOptions() {
        return options;
    }

    /**
     * Sets the value of the options property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setOptions(Reference value) {
        this.options = value;
    }

    /**
     * Gets the value of the option property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the option property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOption().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link QuestionnaireOption }
     * 
     * 
     */
    public java.util.List<QuestionnaireOption> getOption() {
        // Created on first access; the getter never returns null.
        if (option == null) {
            option = new ArrayList<QuestionnaireOption>();
        }
        return this.option;
    }

    /**
     * Gets the value of the initialBoolean property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getInitialBoolean() {
        return initialBoolean;
    }

    /**
     * Sets the value of the initialBoolean property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setInitialBoolean(Boolean value) {
        this.initialBoolean = value;
    }

    /**
     * Gets the value of the initialDecimal property.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getInitialDecimal() {
        return initialDecimal;
    }

    /**
     * Sets the value of the initialDecimal property.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setInitialDecimal(Decimal value) {
        this.initialDecimal = value;
    }

    /**
     * Gets the value of the initialInteger property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getInitialInteger() {
        return initialInteger;
    }

    /**
     * Sets the value of the initialInteger property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setInitialInteger(Integer value) {
        this.initialInteger = value;
    }

    /**
     * Gets the value of the initialDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getInitialDate() {
        return initialDate;
    }

    /**
     * Sets the value of the initialDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setInitialDate(Date value) {
        this.initialDate = value;
    }

    /**
     * Gets the value of the initialDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getInitialDateTime() {
        return initialDateTime;
    }

    /**
     * Sets the value of the initialDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setInitialDateTime(DateTime value) {
        this.initialDateTime = value;
    }

    /**
     * Gets the value of the initialInstant property.
     * 
     * @return
     *     possible object is
     *     {@link Instant }
     *     
     */
    public Instant getInitialInstant() {
        return initialInstant;
    }

    /**
     * Sets the value of the initialInstant property.
     * 
     * @param value
     *     allowed object is
     *     {@link Instant }
     *     
     */
    public void setInitialInstant(Instant value) {
        this.initialInstant = value;
    }

    /**
     * Gets the value of the initialTime property.
     * 
     * @return
     *     possible object is
     *     {@link Time }
     *     
     */
    public Time getInitialTime() {
        return initialTime;
    }

    /**
     * Sets the value of the initialTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Time }
     *     
     */
    public void setInitialTime(Time value) {
        this.initialTime = value;
    }

    /**
     * Gets the value of the initialString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInitialString() {
        return initialString;
    }

    /**
     * Sets the value of the initialString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInitialString(String value) {
        this.initialString = value;
    }

    /**
     * Gets the value of the initialUri property.
     * 
     * @return
     *     possible object is
     *     {@link Uri }
     *     
     */
    public Uri getInitialUri() {
        return initialUri;
    }

    /**
     * Sets the value of the initialUri property.
     * 
     * @param value
     *     allowed object is
     *     {@link Uri }
     *     
     */
    public void setInitialUri(Uri value) {
        this.initialUri = value;
    }

    /**
     * Gets the value of the initialAttachment property.
     * 
     * @return
     *     possible object is
     *     {@link Attachment }
     *     
     */
    public Attachment getInitialAttachment() {
        return initialAttachment;
    }

    /**
     * Sets the value of the initialAttachment property.
     * 
     * @param value
     *     allowed object is
     *     {@link Attachment }
     *     
     */
    public void setInitialAttachment(Attachment value) {
        this.initialAttachment = value;
    }

    /**
     * Gets the value of the initialCoding property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getInitialCoding() {
        return initialCoding;
    }

    /**
     * Sets the value of the initialCoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setInitialCoding(Coding value) {
        this.initialCoding = value;
    }

    /**
     * Gets the value of the initialQuantity property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getInitialQuantity() {
        return initialQuantity;
    }

    /**
     * Sets the value of the initialQuantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setInitialQuantity(Quantity value) {
        this.initialQuantity = value;
    }

    /**
     * Gets the value of the initialReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getInitialReference() {
        return initialReference;
    }

    /**
     * Sets the value of the initialReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setInitialReference(Reference value) {
        this.initialReference = value;
    }

    /**
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link QuestionnaireItem }
     * 
     * 
     */
    public java.util.List<QuestionnaireItem> getItem() {
        // Created on first access; the getter never returns null.
        if (item == null) {
            item = new ArrayList<QuestionnaireItem>();
        }
        return this.item;
    }

    // Setter that returns this item so calls can be chained; passing null clears the value.
    public QuestionnaireItem withLinkId(String value) {
        setLinkId(value);
        return this;
    }

    // A null array is ignored and leaves the list untouched; null elements inside the array are
    // still added. Values are appended after any existing ones, never replacing them.
    public QuestionnaireItem withConcept(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getConcept().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element is appended in the collection's
    // iteration order.
    public QuestionnaireItem withConcept(Collection<Coding> values) {
        if (values!= null) {
            getConcept().addAll(values);
        }
        return this;
    }

    public QuestionnaireItem withPrefix(String value) {
        setPrefix(value);
        return this;
    }

    public QuestionnaireItem withText(String value) {
        setText(value);
        return this;
    }

    // Passing null clears the type, which the schema binding marks required.
    public QuestionnaireItem withType(QuestionnaireItemType value) {
        setType(value);
        return this;
    }

    // A null array is ignored; elements are appended to existing conditions rather than replacing
    // them.
    public QuestionnaireItem withEnableWhen(QuestionnaireEnableWhen... values) {
        if (values!= null) {
            for (QuestionnaireEnableWhen value: values) {
                getEnableWhen().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element is appended.
    public QuestionnaireItem withEnableWhen(Collection<QuestionnaireEnableWhen> values) {
        if (values!= null) {
            getEnableWhen().addAll(values);
        }
        return this;
    }

    public QuestionnaireItem withRequired(Boolean value) {
        setRequired(value);
        return this;
    }

    public QuestionnaireItem withRepeats(Boolean value) {
        setRepeats(value);
        return this;
    }

    public QuestionnaireItem withReadOnly(Boolean value) {
        setReadOnly(value);
        return this;
    }

    public QuestionnaireItem withMaxLength(Integer value) {
        setMaxLength(value);
        return this;
    }

    public QuestionnaireItem withOptions(Reference value) {
        setOptions(value);
        return this;
    }

    // A null array is ignored; elements are appended to existing options.
    public QuestionnaireItem withOption(QuestionnaireOption... values) {
        if (values!= null) {
            for (QuestionnaireOption value: values) {
                getOption().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every element is appended.
    public QuestionnaireItem withOption(Collection<QuestionnaireOption> values) {
        if (values!= null) {
            getOption().addAll(values);
        }
        return this;
    }

    public QuestionnaireItem withInitialBoolean(Boolean value) {
        setInitialBoolean(value);
        return this;
    }

    public QuestionnaireItem withInitialDecimal(Decimal value) {
        setInitialDecimal(value);
        return this;
    }

    public QuestionnaireItem withInitialInteger(Integer value) {
        setInitialInteger(value);
        return this;
    }

    public QuestionnaireItem withInitialDate(Date value) {
        setInitialDate(value);
        return this;
    }

    public QuestionnaireItem withInitialDateTime(DateTime value) {
        setInitialDateTime(value);
        return this;
    }

    public QuestionnaireItem withInitialInstant(Instant value) {
        setInitialInstant(value);
        return this;
    }

    public QuestionnaireItem withInitialTime(Time value) {
        setInitialTime(value);
        return this;
    }

    public QuestionnaireItem withInitialString(String value) {
        setInitialString(value);
        return this;
    }

    public QuestionnaireItem withInitialUri(Uri value) {
        setInitialUri(value);
        return this;
    }

    public QuestionnaireItem withInitialAttachment(Attachment value) {
        setInitialAttachment(value);
        return this;
    }

    public QuestionnaireItem withInitialCoding(Coding value) {
        setInitialCoding(value);
        return this;
    }

    public QuestionnaireItem withInitialQuantity(Quantity value) {
        setInitialQuantity(value);
        return this;
    }

    public QuestionnaireItem withInitialReference(Reference value) {
        setInitialReference(value);
        return this;
    }

    // A null array is ignored; children are appended after any existing ones.
    public QuestionnaireItem withItem(QuestionnaireItem... values) {
        if (values!= null) {
            for (QuestionnaireItem value: values) {
                getItem().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise every child is appended.
    public QuestionnaireItem withItem(Collection<QuestionnaireItem> values) {
        if (values!= null) {
            getItem().addAll(values);
        }
        return this;
    }

    // Overridden only to narrow the return type, so chained calls keep returning this class; a
    // null array is ignored.
    @Override
    public QuestionnaireItem withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Narrows the return type for chaining; a null collection is ignored.
    @Override
    public QuestionnaireItem withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Narrows the return type for chaining; a null array is ignored.
    @Override
    public QuestionnaireItem withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Narrows the return type for chaining; a null collection is ignored.
    @Override
    public QuestionnaireItem withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Narrows the return type so chained calls keep returning this class.
    @Override
    public QuestionnaireItem withId(java.lang.String value) {
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes before the identity check, so a null argument falls out here as
        // false. Any subclass instance passes this check, and equality then rests on the fields
        // compared below and in the superclass.
        if (!(object instanceof QuestionnaireItem)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first; if they differ, none of this class's fields are
        // examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final QuestionnaireItem that = ((QuestionnaireItem) object);
        {
            String lhsLinkId;
            lhsLinkId = this.getLinkId();
            String rhsLinkId;
            rhsLinkId = that.getLinkId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "linkId", lhsLinkId), LocatorUtils.property(thatLocator, "linkId", rhsLinkId), lhsLinkId, rhsLinkId)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsConcept;
            // A null list and an empty list are both reduced to null before comparison, so an item
            // whose list was never touched equals one whose list was read through the getter and
            // left empty. Reading the field directly here avoids the getter, which would allocate
            // a list as a side effect of comparing.
            lhsConcept = ((this.concept!= null)&&(!this.concept.isEmpty()) ? this.getConcept(): null);
            java.util.List<Coding> rhsConcept;
            rhsConcept = ((that.concept!= null)&&(!that.concept.isEmpty())?that.getConcept(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "concept", lhsConcept), LocatorUtils.property(thatLocator, "concept", rhsConcept), lhsConcept, rhsConcept)) {
                return false;
            }
        }
        {
            String lhsPrefix;
            lhsPrefix = this.getPrefix();
            String rhsPrefix;
            rhsPrefix = that.getPrefix();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prefix", lhsPrefix), LocatorUtils.property(thatLocator, "prefix", rhsPrefix), lhsPrefix, rhsPrefix)) {
                return false;
            }
        }
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        {
            QuestionnaireItemType lhsType;
            lhsType = this.getType();
            QuestionnaireItemType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            java.util.List<QuestionnaireEnableWhen> lhsEnableWhen;
            lhsEnableWhen = ((this.enableWhen!= null)&&(!this.enableWhen.isEmpty())?this.getEnableWhen(): null);
            java.util.List<QuestionnaireEnableWhen> rhsEnableWhen;
            rhsEnableWhen = ((that.enableWhen!= null)&&(!that.enableWhen.isEmpty())?that.getEnableWhen(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "enableWhen", lhsEnableWhen), LocatorUtils.property(thatLocator, "enableWhen", rhsEnableWhen), lhsEnableWhen, rhsEnableWhen)) {
                return false;
            }
        }
        {
            Boolean lhsRequired;
            lhsRequired = this.getRequired();
            Boolean rhsRequired;
            rhsRequired = that.getRequired();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "required", lhsRequired), LocatorUtils.property(thatLocator, "required", rhsRequired), lhsRequired, rhsRequired)) {
                return false;
            }
        }
        {
            Boolean lhsRepeats;
            lhsRepeats = this.getRepeats();
            Boolean rhsRepeats;
            rhsRepeats = that.getRepeats();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "repeats", lhsRepeats), LocatorUtils.property(thatLocator, "repeats", rhsRepeats), lhsRepeats, rhsRepeats)) {
                return false;
            }
        }
        {
            Boolean lhsReadOnly;
            lhsReadOnly = this.getReadOnly();
            Boolean rhsReadOnly;
            rhsReadOnly = that.getReadOnly();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "readOnly", lhsReadOnly), LocatorUtils.property(thatLocator, "readOnly", rhsReadOnly), lhsReadOnly, rhsReadOnly)) {
                return false;
            }
        }
        {
            Integer lhsMaxLength;
            lhsMaxLength = this.getMaxLength();
            Integer rhsMaxLength;
            rhsMaxLength = that.getMaxLength();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxLength", lhsMaxLength), LocatorUtils.property(thatLocator, "maxLength", rhsMaxLength), lhsMaxLength, rhsMaxLength)) {
                return false;
            }
        }
        {
            Reference lhsOptions;
            lhsOptions = this.getOptions();
            Reference rhsOptions;
            rhsOptions = that.getOptions();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "options", lhsOptions), LocatorUtils.property(thatLocator, "options", rhsOptions), lhsOptions, rhsOptions)) {
                return false;
            }
        }
        {
            java.util.List<QuestionnaireOption> lhsOption;
            lhsOption = ((this.option!= null)&&(!this.option.isEmpty())?this.getOption(): null);
            java.util.List<QuestionnaireOption> rhsOption;
            rhsOption = ((that.option!= null)&&(!that.option.isEmpty())?that.getOption(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "option", lhsOption), LocatorUtils.property(thatLocator, "option", rhsOption), lhsOption, rhsOption)) {
                return false;
            }
        }
        {
            Boolean lhsInitialBoolean;
            lhsInitialBoolean = this.getInitialBoolean();
            Boolean rhsInitialBoolean;
            rhsInitialBoolean = that.getInitialBoolean();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialBoolean", lhsInitialBoolean), LocatorUtils.property(thatLocator, "initialBoolean", rhsInitialBoolean), lhsInitialBoolean, rhsInitialBoolean)) {
                return false;
            }
        }
        {
            Decimal lhsInitialDecimal;
            lhsInitialDecimal = this.getInitialDecimal();
            Decimal rhsInitialDecimal;
            rhsInitialDecimal = that.getInitialDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialDecimal", lhsInitialDecimal), LocatorUtils.property(thatLocator, "initialDecimal", rhsInitialDecimal), lhsInitialDecimal, rhsInitialDecimal)) {
                return false;
            }
        }
        {
            Integer lhsInitialInteger;
            lhsInitialInteger = this.getInitialInteger();
            Integer rhsInitialInteger;
            rhsInitialInteger = that.getInitialInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialInteger", lhsInitialInteger), LocatorUtils.property(thatLocator, "initialInteger", rhsInitialInteger), lhsInitialInteger, rhsInitialInteger)) {
                return false;
            }
        }
        {
            Date lhsInitialDate;
            lhsInitialDate = this.getInitialDate();
            Date rhsInitialDate;
            rhsInitialDate = that.getInitialDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialDate", lhsInitialDate), LocatorUtils.property(thatLocator, "initialDate", rhsInitialDate), lhsInitialDate, rhsInitialDate)) {
                return false;
            }
        }
        {
            DateTime lhsInitialDateTime;
            lhsInitialDateTime = this.getInitialDateTime();
            DateTime rhsInitialDateTime;
            rhsInitialDateTime = that.getInitialDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialDateTime", lhsInitialDateTime), LocatorUtils.property(thatLocator, "initialDateTime", rhsInitialDateTime), lhsInitialDateTime, rhsInitialDateTime)) {
                return false;
            }
        }
        {
            Instant lhsInitialInstant;
            lhsInitialInstant = this.getInitialInstant();
            Instant rhsInitialInstant;
            rhsInitialInstant = that.getInitialInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialInstant", lhsInitialInstant), LocatorUtils.property(thatLocator, "initialInstant", rhsInitialInstant), lhsInitialInstant, rhsInitialInstant)) {
                return false;
            }
        }
        {
            Time lhsInitialTime;
            lhsInitialTime = this.getInitialTime();
            Time rhsInitialTime;
            rhsInitialTime = that.getInitialTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialTime", lhsInitialTime), LocatorUtils.property(thatLocator, "initialTime", rhsInitialTime), lhsInitialTime, rhsInitialTime)) {
                return false;
            }
        }
        {
            String lhsInitialString;
            lhsInitialString = this.getInitialString();
            String rhsInitialString;
            rhsInitialString = that.getInitialString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialString", lhsInitialString), LocatorUtils.property(thatLocator, "initialString", rhsInitialString), lhsInitialString, rhsInitialString)) {
                return false;
            }
        }
        {
            Uri lhsInitialUri;
            lhsInitialUri = this.getInitialUri();
            Uri rhsInitialUri;
            rhsInitialUri = that.getInitialUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialUri", lhsInitialUri), LocatorUtils.property(thatLocator, "initialUri", rhsInitialUri), lhsInitialUri, rhsInitialUri)) {
                return false;
            }
        }
        {
            Attachment lhsInitialAttachment;
            lhsInitialAttachment = this.getInitialAttachment();
            Attachment rhsInitialAttachment;
            rhsInitialAttachment = that.getInitialAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialAttachment", lhsInitialAttachment), LocatorUtils.property(thatLocator, "initialAttachment", rhsInitialAttachment), lhsInitialAttachment, rhsInitialAttachment)) {
                return false;
            }
        }
        {
            Coding lhsInitialCoding;
            lhsInitialCoding = this.getInitialCoding();
            Coding rhsInitialCoding;
            rhsInitialCoding = that.getInitialCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialCoding", lhsInitialCoding), LocatorUtils.property(thatLocator, "initialCoding", rhsInitialCoding), lhsInitialCoding, rhsInitialCoding)) {
                return false;
            }
        }
        {
            Quantity lhsInitialQuantity;
            lhsInitialQuantity = this.getInitialQuantity();
            Quantity rhsInitialQuantity;
            rhsInitialQuantity = that.getInitialQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialQuantity", lhsInitialQuantity), LocatorUtils.property(thatLocator, "initialQuantity", rhsInitialQuantity), lhsInitialQuantity, rhsInitialQuantity)) {
                return false;
            }
        }
        {
            Reference lhsInitialReference;
            lhsInitialReference = this.getInitialReference();
            Reference rhsInitialReference;
            rhsInitialReference = that.getInitialReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initialReference", lhsInitialReference), LocatorUtils.property(thatLocator, "initialReference", rhsInitialReference), lhsInitialReference, rhsInitialReference)) {
                return false;
            }
        }
        {
            java.util.List<QuestionnaireItem> lhsItem;
            // Nested items are compared through the strategy, which descends into each child item,
            // so equality covers the whole subtree of items beneath this one.
            lhsItem = ((this.item!= null)&&(!this.item.isEmpty())?this.getItem(): null);
            java.util.List<QuestionnaireItem> rhsItem;
            rhsItem = ((that.item!= null)&&(!that.item.isEmpty())?that.getItem(): null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "item", lhsItem), LocatorUtils.property(thatLocator, "item", rhsItem), lhsItem, rhsItem)) {
                return false;
            }
        }
        return true;
    }

    // Uses the library's default equality strategy with no locators, so plain equals gives the
    // same answer as the locator-based overload above.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The superclass hash seeds the running value, and each field below is folded in, in the
        // same order as the equals comparisons; reordering the blocks changes every hash value
        // produced.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theLinkId;
            theLinkId = this.getLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "linkId", theLinkId), currentHashCode, theLinkId);
        }
        {
            java.util.List<Coding> theConcept;
            // The same null-or-empty reduction as in equals is applied here, so that two items
            // which compare equal also produce the same hash; if either method stops collapsing
            // empty lists to null, the two will disagree and hashed collections will misbehave.
            theConcept = ((this.concept!= null)&&(!this.concept.isEmpty())?this.getConcept(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "concept", theConcept), currentHashCode, theConcept);
        }
        {
            String thePrefix;
            thePrefix = this.getPrefix();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prefix", thePrefix), currentHashCode, thePrefix);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        {
            QuestionnaireItemType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            java.util.List<QuestionnaireEnableWhen> theEnableWhen;
            theEnableWhen = ((this.enableWhen!= null)&&(!this.enableWhen.isEmpty())?this.getEnableWhen(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "enableWhen", theEnableWhen), currentHashCode, theEnableWhen);
        }
        {
            Boolean theRequired;
            theRequired = this.getRequired();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "required", theRequired), currentHashCode, theRequired);
        }
        {
            Boolean theRepeats;
            theRepeats = this.getRepeats();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "repeats", theRepeats), currentHashCode, theRepeats);
        }
        {
            Boolean theReadOnly;
            theReadOnly = this.getReadOnly();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "readOnly", theReadOnly), currentHashCode, theReadOnly);
        }
        {
            Integer theMaxLength;
            theMaxLength = this.getMaxLength();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxLength", theMaxLength), currentHashCode, theMaxLength);
        }
        {
            Reference theOptions;
            theOptions = this.getOptions();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "options", theOptions), currentHashCode, theOptions);
        }
        {
            java.util.List<QuestionnaireOption> theOption;
            theOption = ((this.option!= null)&&(!this.option.isEmpty())?this.getOption(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "option", theOption), currentHashCode, theOption);
        }
        {
            Boolean theInitialBoolean;
            theInitialBoolean = this.getInitialBoolean();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialBoolean", theInitialBoolean), currentHashCode, theInitialBoolean);
        }
        {
            Decimal theInitialDecimal;
            theInitialDecimal = this.getInitialDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialDecimal", theInitialDecimal), currentHashCode, theInitialDecimal);
        }
        {
            Integer theInitialInteger;
            theInitialInteger = this.getInitialInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialInteger", theInitialInteger), currentHashCode, theInitialInteger);
        }
        {
            Date theInitialDate;
            theInitialDate = this.getInitialDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialDate", theInitialDate), currentHashCode, theInitialDate);
        }
        {
            DateTime theInitialDateTime;
            theInitialDateTime = this.getInitialDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialDateTime", theInitialDateTime), currentHashCode, theInitialDateTime);
        }
        {
            Instant theInitialInstant;
            theInitialInstant = this.getInitialInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialInstant", theInitialInstant), currentHashCode, theInitialInstant);
        }
        {
            Time theInitialTime;
            theInitialTime = this.getInitialTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialTime", theInitialTime), currentHashCode, theInitialTime);
        }
        {
            String theInitialString;
            theInitialString = this.getInitialString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialString", theInitialString), currentHashCode, theInitialString);
        }
        {
            Uri theInitialUri;
            theInitialUri = this.getInitialUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialUri", theInitialUri), currentHashCode, theInitialUri);
        }
        {
            Attachment theInitialAttachment;
            theInitialAttachment = this.getInitialAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialAttachment", theInitialAttachment), currentHashCode, theInitialAttachment);
        }
        {
            Coding theInitialCoding;
            theInitialCoding = this.getInitialCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialCoding", theInitialCoding), currentHashCode, theInitialCoding);
        }
        {
            Quantity theInitialQuantity;
            theInitialQuantity = this.getInitialQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialQuantity", theInitialQuantity), currentHashCode, theInitialQuantity);
        }
        {
            Reference theInitialReference;
            theInitialReference = this.getInitialReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initialReference", theInitialReference), currentHashCode, theInitialReference);
        }
        {
            java.util.List<QuestionnaireItem> theItem;
            theItem = ((this.item!= null)&&(!this.item.isEmpty())?this.getItem(): null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "item", theItem), currentHashCode, theItem);
        }
        return currentHashCode;
    }

    // Uses the default hash strategy with no locator, keeping it consistent with plain equals.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list in the strategy's start and end markers; appendFields alone writes the
    // fields without them, so a subclass can add its own fields after calling it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this class's own fields, inside the start and end
        // markers written by append.
        super.appendFields(locator, buffer, strategy);
        {
            String theLinkId;
            theLinkId = this.getLinkId();
            strategy.appendField(locator, this, "linkId", buffer, theLinkId);
        }
        {
            java.util.List<Coding> theConcept;
            // Empty lists are printed as absent, matching equals and hashCode, so toString does
            // not distinguish a never-created list from an emptied one.
            theConcept = ((this.concept!= null)&&(!this.concept.isEmpty())?this.getConcept(): null);
            strategy.appendField(locator, this, "concept", buffer, theConcept);
        }
        {
            String thePrefix;
            thePrefix = this.getPrefix();
            strategy.appendField(locator, this, "prefix", buffer, thePrefix);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        {
            QuestionnaireItemType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            java.util.List<QuestionnaireEnableWhen> theEnableWhen;
            theEnableWhen = ((this.enableWhen!= null)&&(!this.enableWhen.isEmpty())?this.getEnableWhen(): null);
            strategy.appendField(locator, this, "enableWhen", buffer, theEnableWhen);
        }
        {
            Boolean theRequired;
            theRequired = this.getRequired();
            strategy.appendField(locator, this, "required", buffer, theRequired);
        }
        {
            Boolean theRepeats;
            theRepeats = this.getRepeats();
            strategy.appendField(locator, this, "repeats", buffer, theRepeats);
        }
        {
            Boolean theReadOnly;
            theReadOnly = this.getReadOnly();
            strategy.appendField(locator, this, "readOnly", buffer, theReadOnly);
        }
        {
            Integer theMaxLength;
            theMaxLength = this.getMaxLength();
            strategy.appendField(locator, this, "maxLength", buffer, theMaxLength);
        }
        {
            Reference theOptions;
            theOptions = this.getOptions();
            strategy.appendField(locator, this, "options", buffer, theOptions);
        }
        {
            java.util.List<QuestionnaireOption> theOption;
            theOption = ((this.option!= null)&&(!this.option.isEmpty())?this.getOption(): null);
            strategy.appendField(locator, this, "option", buffer, theOption);
        }
        {
            Boolean theInitialBoolean;
            theInitialBoolean = this.getInitialBoolean();
            strategy.appendField(locator, this, "initialBoolean", buffer, theInitialBoolean);
        }
        {
            Decimal theInitialDecimal;
            theInitialDecimal = this.getInitialDecimal();
            strategy.appendField(locator, this, "initialDecimal", buffer, theInitialDecimal);
        }
        {
            Integer theInitialInteger;
            theInitialInteger = this.getInitialInteger();
            strategy.appendField(locator, this, "initialInteger", buffer, theInitialInteger);
        }
        {
            Date theInitialDate;
            theInitialDate = this.getInitialDate();
            strategy.appendField(locator, this, "initialDate", buffer, theInitialDate);
        }
        {
            DateTime theInitialDateTime;
            theInitialDateTime = this.getInitialDateTime();
            strategy.appendField(locator, this, "initialDateTime", buffer, theInitialDateTime);
        }
        {
            Instant theInitialInstant;
            theInitialInstant = this.getInitialInstant();
            strategy.appendField(locator, this, "initialInstant", buffer, theInitialInstant);
        }
        {
            Time theInitialTime;
            theInitialTime = this.getInitialTime();
            strategy.appendField(locator, this, "initialTime", buffer, theInitialTime);
        }
        {
            String theInitialString;
            theInitialString = this.getInitialString();
            strategy.appendField(locator, this, "initialString", buffer, theInitialString);
        }
        {
            Uri theInitialUri;
            theInitialUri = this.getInitialUri();
            strategy.appendField(locator, this, "initialUri", buffer, theInitialUri);
        }
        {
            Attachment theInitialAttachment;
            theInitialAttachment = this.getInitialAttachment();
            strategy.appendField(locator, this, "initialAttachment", buffer, theInitialAttachment);
        }
        {
            Coding theInitialCoding;
            theInitialCoding = this.getInitialCoding();
            strategy.appendField(locator, this, "initialCoding", buffer, theInitialCoding);
        }
        {
            Quantity theInitialQuantity;
            theInitialQuantity = this.getInitialQuantity();
            strategy.appendField(locator, this, "initialQuantity", buffer, theInitialQuantity);
        }
        {
            Reference theInitialReference;
            theInitialReference = this.getInitialReference();
            strategy.appendField(locator, this, "initialReference", buffer, theInitialReference);
        }
        {
            java.util.List<QuestionnaireItem> theItem;
            theItem = ((this.item!= null)&&(!this.item.isEmpty())?this.getItem(): null);
            strategy.appendField(locator, this, "item", buffer, theItem);
        }
        return buffer;
    }

}
