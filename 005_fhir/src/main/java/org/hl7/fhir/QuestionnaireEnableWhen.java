/*
 * Holds one Questionnaire.EnableWhen element for JAXB XML binding: a required question value, an
 * answered flag, and thirteen typed answer fields, each with a getter, a setter and a chaining
 * with-method. JAXB reads and writes the fields directly, in the order given by propOrder, so the
 * accessors serve application code rather than the binding itself. Equality, hashing and toString
 * are built on the jaxb2-basics strategy interfaces. Each of them first delegates to
 * BackboneElement for the inherited state and then walks the fifteen fields in the same fixed
 * order. Nothing here ties the answer fields to each other: any number of them may be set, and
 * every set field takes part in comparison, hashing and text output.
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
 * With FIELD access, JAXB sets and reads the protected fields by reflection, so setters such as
 * setQuestion are not called during unmarshalling, and logic added to them would not run for
 * parsed XML. propOrder fixes the order of child elements on output. A new field must also be
 * listed there, or JAXB rejects the type when building its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Questionnaire.EnableWhen", propOrder = { "question", "answered", "answerBoolean", "answerDecimal", "answerInteger", "answerDate", "answerDateTime", "answerInstant", "answerTime", "answerString", "answerUri", "answerAttachment", "answerCoding", "answerQuantity", "answerReference" })
public class QuestionnaireEnableWhen
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Marked required only for the XML mapping; on the Java side the field may still hold null,
    // and setQuestion does no check.
    @XmlElement(required = true)
    protected String question;
    // A flag kept apart from the answer values. Without an XmlElement annotation, FIELD access
    // maps it to an optional element named after the field.
    protected Boolean answered;
    // Each answer field maps to its own optional element named after the field. No import covers
    // Decimal, Date, DateTime, Instant, Time, Uri, Attachment, Coding, Quantity or Reference, so
    // these are types of this package, not java.util or java.time classes.
    protected Boolean answerBoolean;
    protected Decimal answerDecimal;
    protected Integer answerInteger;
    protected Date answerDate;
    protected DateTime answerDateTime;
    protected Instant answerInstant;
    protected Time answerTime;
    // Uses the unqualified String name, resolved the same way as the type of question. This
    // differs from the java.lang.String that withId and toString spell out in full.
    protected String answerString;
    protected Uri answerUri;
    protected Attachment answerAttachment;
    protected Coding answerCoding;
    protected Quantity answerQuantity;
    protected Reference answerReference;

    /**
     * Obtiene el valor de la propiedad question.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuestion() {
        // Getters return the stored reference itself. If the type is mutable, changes made through
        // the returned object are seen by this object, and the same holds for every getter below.
        return question;
    }

    /**
     * Define el valor de la propiedad question.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuestion(String value) {
        // Stores the given reference without copying or validating it. Passing null clears the
        // field, which equals, hashCode and appendFields then hand to their strategy as null.
        this.question = value;
    }

    /**
     * Obtiene el valor de la propiedad answered.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAnswered() {
        return answered;
    }

    /**
     * Define el valor de la propiedad answered.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAnswered(Boolean value) {
        this.answered = value;
    }

    /**
     * Obtiene el valor de la propiedad answerBoolean.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAnswerBoolean() {
        return answerBoolean;
    }

    /**
     * Define el valor de la propiedad answerBoolean.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAnswerBoolean(Boolean value) {
        this.answerBoolean = value;
    }

    /**
     * Obtiene el valor de la propiedad answerDecimal.
     * 
     * @return
     *     possible object is
     *     {@link Decimal }
     *     
     */
    public Decimal getAnswerDecimal() {
        return answerDecimal;
    }

    /**
     * Define el valor de la propiedad answerDecimal.
     * 
     * @param value
     *     allowed object is
     *     {@link Decimal }
     *     
     */
    public void setAnswerDecimal(Decimal value) {
        this.answerDecimal = value;
    }

    /**
     * Obtiene el valor de la propiedad answerInteger.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getAnswerInteger() {
        return answerInteger;
    }

    /**
     * Define el valor de la propiedad answerInteger.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setAnswerInteger(Integer value) {
        this.answerInteger = value;
    }

    /**
     * Obtiene el valor de la propiedad answerDate.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getAnswerDate() {
        return answerDate;
    }

    /**
     * Define el valor de la propiedad answerDate.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setAnswerDate(Date value) {
        this.answerDate = value;
    }

    /**
     * Obtiene el valor de la propiedad answerDateTime.
     * 
     * @return
     *     possible object is
     *     {@link DateTime }
     *     
     */
    public DateTime getAnswerDateTime() {
        return answerDateTime;
    }

    /**
     * Define el valor de la propiedad answerDateTime.
     * 
     * @param value
     *     allowed object is
     *     {@link DateTime }
     *     
     */
    public void setAnswerDateTime(DateTime value) {
        this.answerDateTime = value;
    }

    /**
     * Obtiene el valor de la propiedad answerInstant.
     * 
     * @return
     *     possible object is
     *     {@link Instant }
     *     
     */
    public Instant getAnswerInstant() {
        return answerInstant;
    }

    /**
     * Define el valor de la propiedad answerInstant.
     * 
     * @param value
     *     allowed object is
     *     {@link Instant }
     *     
     */
    public void setAnswerInstant(Instant value) {
        this.answerInstant = value;
    }

    /**
     * Obtiene el valor de la propiedad answerTime.
     * 
     * @return
     *     possible object is
     *     {@link Time }
     *     
     */
    public Time getAnswerTime() {
        return answerTime;
    }

    /**
     * Define el valor de la propiedad answerTime.
     * 
     * @param value
     *     allowed object is
     *     {@link Time }
     *     
     */
    public void setAnswerTime(Time value) {
        this.answerTime = value;
    }

    /**
     * Obtiene el valor de la propiedad answerString.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAnswerString() {
        return answerString;
    }

    /**
     * Define el valor de la propiedad answerString.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAnswerString(String value) {
        this.answerString = value;
    }

    /**
     * Obtiene el valor de la propiedad answerUri.
     * 
     * @return
     *     possible object is
     *     {@link Uri }
     *     
     */
    public Uri getAnswerUri() {
        return answerUri;
    }

    /**
     * Define el valor de la propiedad answerUri.
     * 
     * @param value
     *     allowed object is
     *     {@link Uri }
     *     
     */
    public void setAnswerUri(Uri value) {
        this.answerUri = value;
    }

    /**
     * Obtiene el valor de la propiedad answerAttachment.
     * 
     * @return
     *     possible object is
     *     {@link Attachment }
     *     
     */
    public Attachment getAnswerAttachment() {
        return answerAttachment;
    }

    /**
     * Define el valor de la propiedad answerAttachment.
     * 
     * @param value
     *     allowed object is
     *     {@link Attachment }
     *     
     */
    public void setAnswerAttachment(Attachment value) {
        this.answerAttachment = value;
    }

    /**
     * Obtiene el valor de la propiedad answerCoding.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getAnswerCoding() {
        return answerCoding;
    }

    /**
     * Define el valor de la propiedad answerCoding.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setAnswerCoding(Coding value) {
        this.answerCoding = value;
    }

    /**
     * Obtiene el valor de la propiedad answerQuantity.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getAnswerQuantity() {
        return answerQuantity;
    }

    /**
     * Define el valor de la propiedad answerQuantity.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setAnswerQuantity(Quantity value) {
        this.answerQuantity = value;
    }

    /**
     * Obtiene el valor de la propiedad answerReference.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getAnswerReference() {
        return answerReference;
    }

    /**
     * Define el valor de la propiedad answerReference.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setAnswerReference(Reference value) {
        this.answerReference = value;
    }

    // The with-methods call the matching setter and return this, so calls can be chained. For
    // example, new QuestionnaireEnableWhen().withQuestion(q).withAnswerBoolean(b) sets two fields
    // and yields that same instance. Because they go through the setter, any change made to a
    // setter also applies here.
    public QuestionnaireEnableWhen withQuestion(String value) {
        setQuestion(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswered(Boolean value) {
        setAnswered(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerBoolean(Boolean value) {
        setAnswerBoolean(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerDecimal(Decimal value) {
        setAnswerDecimal(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerInteger(Integer value) {
        setAnswerInteger(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerDate(Date value) {
        setAnswerDate(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerDateTime(DateTime value) {
        setAnswerDateTime(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerInstant(Instant value) {
        setAnswerInstant(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerTime(Time value) {
        setAnswerTime(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerString(String value) {
        setAnswerString(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerUri(Uri value) {
        setAnswerUri(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerAttachment(Attachment value) {
        setAnswerAttachment(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerCoding(Coding value) {
        setAnswerCoding(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerQuantity(Quantity value) {
        setAnswerQuantity(value);
        return this;
    }

    public QuestionnaireEnableWhen withAnswerReference(Reference value) {
        setAnswerReference(value);
        return this;
    }

    // Adds values to whatever the inherited getModifierExtension() list already holds, rather than
    // replacing it, and returns this for chaining.
    public QuestionnaireEnableWhen withModifierExtension(Extension... values) {
        // A null array, such as an explicit (Extension[]) null, is skipped and the method still
        // returns this. A call with no arguments passes an empty array, so nothing is added.
        if (values!= null) {
            for (Extension value: values) {
                // Elements are added one by one in array order. Null entries inside the array are
                // not filtered out here.
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the method above. A null collection is ignored, an empty one adds
    // nothing, and otherwise every element is handed to addAll in one call.
    public QuestionnaireEnableWhen withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Same pattern as withModifierExtension, but it targets the list returned by getExtension()
    // instead of getModifierExtension().
    public QuestionnaireEnableWhen withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped; otherwise addAll appends every element to the getExtension()
    // list.
    public QuestionnaireEnableWhen withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The parameter is spelled java.lang.String, so it is the plain Java string type, whatever the
    // unqualified String used by question and answerString resolves to in this package. The value
    // goes to the inherited setId.
    public QuestionnaireEnableWhen withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Compares in a fixed sequence and stops at the first difference: the type test, then
    // identity, then the inherited state via BackboneElement, then the fifteen fields in
    // declaration order. For example, take two objects with the same inherited state, question,
    // answered, answerBoolean and answerDecimal, but answerInteger values 1 and 2. They pass the
    // first four field blocks and return false at the answerInteger block, and the later answer
    // fields are never read. The strategy decides how each pair, including a pair of nulls, is
    // judged.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first, so a null argument returns false here without reaching the
        // strategy. An instance of a subclass also passes this test.
        if (!(object instanceof QuestionnaireEnableWhen)) {
            return false;
        }
        // Identity check, placed after the type test, so an object compared with itself returns
        // true without visiting any field.
        if (this == object) {
            return true;
        }
        // Inherited properties are checked before any field of this class, so a difference there
        // ends the comparison early.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail, because object has already passed the instanceof test above.
        final QuestionnaireEnableWhen that = ((QuestionnaireEnableWhen) object);
        {
            String lhsQuestion;
            lhsQuestion = this.getQuestion();
            String rhsQuestion;
            rhsQuestion = that.getQuestion();
            // Each block wraps both sides in a child locator named after the property, so the
            // strategy can tell which property it is handling. The same property names are used in
            // hashCode and appendFields.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "question", lhsQuestion), LocatorUtils.property(thatLocator, "question", rhsQuestion), lhsQuestion, rhsQuestion)) {
                return false;
            }
        }
        {
            Boolean lhsAnswered;
            lhsAnswered = this.getAnswered();
            Boolean rhsAnswered;
            rhsAnswered = that.getAnswered();
            // answered is compared on its own, apart from the answer values. Two objects with
            // equal answers but different answered flags are therefore unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answered", lhsAnswered), LocatorUtils.property(thatLocator, "answered", rhsAnswered), lhsAnswered, rhsAnswered)) {
                return false;
            }
        }
        {
            Boolean lhsAnswerBoolean;
            lhsAnswerBoolean = this.getAnswerBoolean();
            Boolean rhsAnswerBoolean;
            rhsAnswerBoolean = that.getAnswerBoolean();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerBoolean", lhsAnswerBoolean), LocatorUtils.property(thatLocator, "answerBoolean", rhsAnswerBoolean), lhsAnswerBoolean, rhsAnswerBoolean)) {
                return false;
            }
        }
        {
            Decimal lhsAnswerDecimal;
            lhsAnswerDecimal = this.getAnswerDecimal();
            Decimal rhsAnswerDecimal;
            rhsAnswerDecimal = that.getAnswerDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerDecimal", lhsAnswerDecimal), LocatorUtils.property(thatLocator, "answerDecimal", rhsAnswerDecimal), lhsAnswerDecimal, rhsAnswerDecimal)) {
                return false;
            }
        }
        {
            Integer lhsAnswerInteger;
            lhsAnswerInteger = this.getAnswerInteger();
            Integer rhsAnswerInteger;
            rhsAnswerInteger = that.getAnswerInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerInteger", lhsAnswerInteger), LocatorUtils.property(thatLocator, "answerInteger", rhsAnswerInteger), lhsAnswerInteger, rhsAnswerInteger)) {
                return false;
            }
        }
        {
            Date lhsAnswerDate;
            lhsAnswerDate = this.getAnswerDate();
            Date rhsAnswerDate;
            rhsAnswerDate = that.getAnswerDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerDate", lhsAnswerDate), LocatorUtils.property(thatLocator, "answerDate", rhsAnswerDate), lhsAnswerDate, rhsAnswerDate)) {
                return false;
            }
        }
        {
            DateTime lhsAnswerDateTime;
            lhsAnswerDateTime = this.getAnswerDateTime();
            DateTime rhsAnswerDateTime;
            rhsAnswerDateTime = that.getAnswerDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerDateTime", lhsAnswerDateTime), LocatorUtils.property(thatLocator, "answerDateTime", rhsAnswerDateTime), lhsAnswerDateTime, rhsAnswerDateTime)) {
                return false;
            }
        }
        {
            Instant lhsAnswerInstant;
            lhsAnswerInstant = this.getAnswerInstant();
            Instant rhsAnswerInstant;
            rhsAnswerInstant = that.getAnswerInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerInstant", lhsAnswerInstant), LocatorUtils.property(thatLocator, "answerInstant", rhsAnswerInstant), lhsAnswerInstant, rhsAnswerInstant)) {
                return false;
            }
        }
        {
            Time lhsAnswerTime;
            lhsAnswerTime = this.getAnswerTime();
            Time rhsAnswerTime;
            rhsAnswerTime = that.getAnswerTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerTime", lhsAnswerTime), LocatorUtils.property(thatLocator, "answerTime", rhsAnswerTime), lhsAnswerTime, rhsAnswerTime)) {
                return false;
            }
        }
        {
            String lhsAnswerString;
            lhsAnswerString = this.getAnswerString();
            String rhsAnswerString;
            rhsAnswerString = that.getAnswerString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerString", lhsAnswerString), LocatorUtils.property(thatLocator, "answerString", rhsAnswerString), lhsAnswerString, rhsAnswerString)) {
                return false;
            }
        }
        {
            Uri lhsAnswerUri;
            lhsAnswerUri = this.getAnswerUri();
            Uri rhsAnswerUri;
            rhsAnswerUri = that.getAnswerUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerUri", lhsAnswerUri), LocatorUtils.property(thatLocator, "answerUri", rhsAnswerUri), lhsAnswerUri, rhsAnswerUri)) {
                return false;
            }
        }
        {
            Attachment lhsAnswerAttachment;
            lhsAnswerAttachment = this.getAnswerAttachment();
            Attachment rhsAnswerAttachment;
            rhsAnswerAttachment = that.getAnswerAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerAttachment", lhsAnswerAttachment), LocatorUtils.property(thatLocator, "answerAttachment", rhsAnswerAttachment), lhsAnswerAttachment, rhsAnswerAttachment)) {
                return false;
            }
        }
        {
            Coding lhsAnswerCoding;
            lhsAnswerCoding = this.getAnswerCoding();
            Coding rhsAnswerCoding;
            rhsAnswerCoding = that.getAnswerCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerCoding", lhsAnswerCoding), LocatorUtils.property(thatLocator, "answerCoding", rhsAnswerCoding), lhsAnswerCoding, rhsAnswerCoding)) {
                return false;
            }
        }
        {
            Quantity lhsAnswerQuantity;
            lhsAnswerQuantity = this.getAnswerQuantity();
            Quantity rhsAnswerQuantity;
            rhsAnswerQuantity = that.getAnswerQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerQuantity", lhsAnswerQuantity), LocatorUtils.property(thatLocator, "answerQuantity", rhsAnswerQuantity), lhsAnswerQuantity, rhsAnswerQuantity)) {
                return false;
            }
        }
        {
            Reference lhsAnswerReference;
            lhsAnswerReference = this.getAnswerReference();
            Reference rhsAnswerReference;
            rhsAnswerReference = that.getAnswerReference();
            // Last field block. A field added to the class needs its own block here, in hashCode
            // and in appendFields, or it will not affect equality, hashing or text output.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "answerReference", lhsAnswerReference), LocatorUtils.property(thatLocator, "answerReference", rhsAnswerReference), lhsAnswerReference, rhsAnswerReference)) {
                return false;
            }
        }
        // Reached only when the inherited state and all fifteen fields matched.
        return true;
    }

    // Plain equals uses the shared JAXBEqualsStrategy instance, so hash-based collections compare
    // these objects by content rather than by identity.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators start the comparison with no property path above this object.
        return equals(null, null, object, strategy);
    }

    // Builds the hash step by step. It starts from the inherited hash and passes the running
    // value, together with each field, into strategy.hashCode, which returns the next value. Each
    // step depends on the one before, so the order of the blocks matters: if h0 is the inherited
    // result, the question step turns h0 into h1, the answered step turns h1 into h2, and so on up
    // to h15, which is returned.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeding with the inherited hash lets inherited state, such as the id set through withId,
        // affect the result.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theQuestion;
            theQuestion = this.getQuestion();
            // Null values are passed to the strategy unchanged; how a null field affects the
            // running value is up to the strategy.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "question", theQuestion), currentHashCode, theQuestion);
        }
        {
            Boolean theAnswered;
            theAnswered = this.getAnswered();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answered", theAnswered), currentHashCode, theAnswered);
        }
        {
            Boolean theAnswerBoolean;
            theAnswerBoolean = this.getAnswerBoolean();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerBoolean", theAnswerBoolean), currentHashCode, theAnswerBoolean);
        }
        {
            Decimal theAnswerDecimal;
            theAnswerDecimal = this.getAnswerDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerDecimal", theAnswerDecimal), currentHashCode, theAnswerDecimal);
        }
        {
            Integer theAnswerInteger;
            theAnswerInteger = this.getAnswerInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerInteger", theAnswerInteger), currentHashCode, theAnswerInteger);
        }
        {
            Date theAnswerDate;
            theAnswerDate = this.getAnswerDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerDate", theAnswerDate), currentHashCode, theAnswerDate);
        }
        {
            DateTime theAnswerDateTime;
            theAnswerDateTime = this.getAnswerDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerDateTime", theAnswerDateTime), currentHashCode, theAnswerDateTime);
        }
        {
            Instant theAnswerInstant;
            theAnswerInstant = this.getAnswerInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerInstant", theAnswerInstant), currentHashCode, theAnswerInstant);
        }
        {
            Time theAnswerTime;
            theAnswerTime = this.getAnswerTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerTime", theAnswerTime), currentHashCode, theAnswerTime);
        }
        {
            String theAnswerString;
            theAnswerString = this.getAnswerString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerString", theAnswerString), currentHashCode, theAnswerString);
        }
        {
            Uri theAnswerUri;
            theAnswerUri = this.getAnswerUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerUri", theAnswerUri), currentHashCode, theAnswerUri);
        }
        {
            Attachment theAnswerAttachment;
            theAnswerAttachment = this.getAnswerAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerAttachment", theAnswerAttachment), currentHashCode, theAnswerAttachment);
        }
        {
            Coding theAnswerCoding;
            theAnswerCoding = this.getAnswerCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerCoding", theAnswerCoding), currentHashCode, theAnswerCoding);
        }
        {
            Quantity theAnswerQuantity;
            theAnswerQuantity = this.getAnswerQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerQuantity", theAnswerQuantity), currentHashCode, theAnswerQuantity);
        }
        {
            Reference theAnswerReference;
            theAnswerReference = this.getAnswerReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "answerReference", theAnswerReference), currentHashCode, theAnswerReference);
        }
        // Value after the answerReference step, the last of the fifteen field steps.
        return currentHashCode;
    }

    // Covers the same inherited state and fields, in the same order, as equals(Object). Objects
    // equal under equals(Object) therefore share a hash as long as the two JAXB strategies agree
    // on each value.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // A null locator starts hashing with no property path, matching the null locators used by
        // equals(Object).
        return this.hashCode(null, strategy);
    }

    // Renders through JAXBToStringStrategy. append writes the start marker, the fields and the end
    // marker into a new StringBuilder, whose content is returned as text.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Places appendFields between the strategy's start and end markers. It returns the same buffer
    // it was given, so a caller can keep appending after it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first, then each field of this class in declaration order, with
    // one appendField call per field and the property name as its label. Null values are still
    // handed to the strategy, which decides how to show them.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Calling super first puts the inherited properties ahead of question in the output.
        super.appendFields(locator, buffer, strategy);
        {
            String theQuestion;
            theQuestion = this.getQuestion();
            strategy.appendField(locator, this, "question", buffer, theQuestion);
        }
        {
            Boolean theAnswered;
            theAnswered = this.getAnswered();
            strategy.appendField(locator, this, "answered", buffer, theAnswered);
        }
        {
            Boolean theAnswerBoolean;
            theAnswerBoolean = this.getAnswerBoolean();
            strategy.appendField(locator, this, "answerBoolean", buffer, theAnswerBoolean);
        }
        {
            Decimal theAnswerDecimal;
            theAnswerDecimal = this.getAnswerDecimal();
            strategy.appendField(locator, this, "answerDecimal", buffer, theAnswerDecimal);
        }
        {
            Integer theAnswerInteger;
            theAnswerInteger = this.getAnswerInteger();
            strategy.appendField(locator, this, "answerInteger", buffer, theAnswerInteger);
        }
        {
            Date theAnswerDate;
            theAnswerDate = this.getAnswerDate();
            strategy.appendField(locator, this, "answerDate", buffer, theAnswerDate);
        }
        {
            DateTime theAnswerDateTime;
            theAnswerDateTime = this.getAnswerDateTime();
            strategy.appendField(locator, this, "answerDateTime", buffer, theAnswerDateTime);
        }
        {
            Instant theAnswerInstant;
            theAnswerInstant = this.getAnswerInstant();
            strategy.appendField(locator, this, "answerInstant", buffer, theAnswerInstant);
        }
        {
            Time theAnswerTime;
            theAnswerTime = this.getAnswerTime();
            strategy.appendField(locator, this, "answerTime", buffer, theAnswerTime);
        }
        {
            String theAnswerString;
            theAnswerString = this.getAnswerString();
            strategy.appendField(locator, this, "answerString", buffer, theAnswerString);
        }
        {
            Uri theAnswerUri;
            theAnswerUri = this.getAnswerUri();
            strategy.appendField(locator, this, "answerUri", buffer, theAnswerUri);
        }
        {
            Attachment theAnswerAttachment;
            theAnswerAttachment = this.getAnswerAttachment();
            strategy.appendField(locator, this, "answerAttachment", buffer, theAnswerAttachment);
        }
        {
            Coding theAnswerCoding;
            theAnswerCoding = this.getAnswerCoding();
            strategy.appendField(locator, this, "answerCoding", buffer, theAnswerCoding);
        }
        {
            Quantity theAnswerQuantity;
            theAnswerQuantity = this.getAnswerQuantity();
            strategy.appendField(locator, this, "answerQuantity", buffer, theAnswerQuantity);
        }
        {
            Reference theAnswerReference;
            theAnswerReference = this.getAnswerReference();
            strategy.appendField(locator, this, "answerReference", buffer, theAnswerReference);
        }
        // Returns the buffer that was passed in, not a copy, so append and its callers see all
        // text written so far.
        return buffer;
    }

}
