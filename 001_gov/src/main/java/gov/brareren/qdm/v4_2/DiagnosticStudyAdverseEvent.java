/*
 * Models a record with start and stop timestamps, a reaction concept and two radiation quantities,
 * bound to XML by JAXB on top of the inherited QDMBaseType state. Plain setters and chaining
 * with-methods fill the five fields, and nothing here checks their values or how they relate. The
 * equals, hashCode and toString methods each hand off to a locator-aware overload. That overload
 * runs the superclass logic first and then visits the same five fields in the same propOrder
 * sequence through a jaxb2-basics strategy. Keeping that sequence identical across equals,
 * hashCode and appendFields is what keeps the three consistent.
 */
package gov.brareren.qdm.v4_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 * <p>Java class for DiagnosticStudyAdverseEvent complex type.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DiagnosticStudyAdverseEvent", propOrder = {
        "startDatetime",
        "stopDatetime",
        "reaction",
        "radiationDosage",
        "radiationDuration"
})
public class DiagnosticStudyAdverseEvent
        extends QDMBaseType
        implements Equals, HashCode, ToString
{

    // With FIELD access, JAXB reads and writes these fields directly rather than through the
    // getters and setters. The dateTime schema type makes this calendar marshal in xsd:dateTime
    // lexical form.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // No rule links this to startDatetime, so a stop earlier than the start, or a stop with no
    // start, is stored, compared and printed as given.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // A null value is allowed. With no nillable setting shown, JAXB leaves the element out when
    // marshalling a null field.
    protected Concept reaction;
    // Both radiation fields share the Quantity type and only the field name tells them apart, so a
    // value set on the wrong one goes unnoticed by every method here.
    protected Quantity radiationDosage;
    protected Quantity radiationDuration;

    /**
     * Gets the value of the startDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Returns the stored reference, not a copy. XMLGregorianCalendar is mutable, so changing
        // the returned object changes this record and its hash code.
        return startDatetime;
    }

    /**
     * Sets the value of the startDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        // Stores the caller's reference as is, so later changes to that calendar show through.
        // Passing null clears the value.
        this.startDatetime = value;
    }

    /**
     * Gets the value of the stopDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStopDatetime() {
        return stopDatetime;
    }

    /**
     * Sets the value of the stopDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStopDatetime(XMLGregorianCalendar value) {
        this.stopDatetime = value;
    }

    /**
     * Gets the value of the reaction property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getReaction() {
        return reaction;
    }

    /**
     * Sets the value of the reaction property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setReaction(Concept value) {
        this.reaction = value;
    }

    /**
     * Gets the value of the radiationDosage property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getRadiationDosage() {
        return radiationDosage;
    }

    /**
     * Sets the value of the radiationDosage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setRadiationDosage(Quantity value) {
        this.radiationDosage = value;
    }

    /**
     * Gets the value of the radiationDuration property.
     * 
     * @return
     *     possible object is
     *     {@link Quantity }
     *     
     */
    public Quantity getRadiationDuration() {
        return radiationDuration;
    }

    /**
     * Sets the value of the radiationDuration property.
     * 
     * @param value
     *     allowed object is
     *     {@link Quantity }
     *     
     */
    public void setRadiationDuration(Quantity value) {
        this.radiationDuration = value;
    }

    // Delegates to the setter rather than the field and returns this, so calls chain. For example,
    // new DiagnosticStudyAdverseEvent().withStartDatetime(s).withReaction(r) sets two fields in
    // one expression.
    public DiagnosticStudyAdverseEvent withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public DiagnosticStudyAdverseEvent withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public DiagnosticStudyAdverseEvent withReaction(Concept value) {
        setReaction(value);
        return this;
    }

    public DiagnosticStudyAdverseEvent withRadiationDosage(Quantity value) {
        setRadiationDosage(value);
        return this;
    }

    public DiagnosticStudyAdverseEvent withRadiationDuration(Quantity value) {
        setRadiationDuration(value);
        return this;
    }

    // Overrides the inherited with-method only to narrow the return type. A chain that sets the
    // code can then go on with this class's with-methods, while the value still goes through the
    // inherited setCode.
    @Override
    public DiagnosticStudyAdverseEvent withCode(Concept value) {
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test runs before the identity test, so a null argument returns false here. An
        // instance of a subclass also passes this test and is compared on the fields declared in
        // this class.
        if (!(object instanceof DiagnosticStudyAdverseEvent)) {
            return false;
        }
        // Identity shortcut that skips the superclass check and all five field comparisons.
        if (this == object) {
            return true;
        }
        // Inherited state is compared first, so a mismatch there returns false before any field
        // below is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // This cast cannot fail, because the type test above already rejected every other type.
        final DiagnosticStudyAdverseEvent that = ((DiagnosticStudyAdverseEvent) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // Each pair goes to the strategy along with locators that name the property, so a
            // strategy can report where in the object graph a difference was found.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = this.getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
            // Fields are compared in propOrder sequence and the first mismatch ends the method.
            // For example, two events with equal start times but different stop times return false
            // here and never compare reaction.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime), LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime, rhsStopDatetime)) {
                return false;
            }
        }
        {
            Concept lhsReaction;
            lhsReaction = this.getReaction();
            Concept rhsReaction;
            rhsReaction = that.getReaction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reaction", lhsReaction), LocatorUtils.property(thatLocator, "reaction", rhsReaction), lhsReaction, rhsReaction)) {
                return false;
            }
        }
        {
            Quantity lhsRadiationDosage;
            lhsRadiationDosage = this.getRadiationDosage();
            Quantity rhsRadiationDosage;
            rhsRadiationDosage = that.getRadiationDosage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDosage", lhsRadiationDosage), LocatorUtils.property(thatLocator, "radiationDosage", rhsRadiationDosage), lhsRadiationDosage, rhsRadiationDosage)) {
                return false;
            }
        }
        {
            Quantity lhsRadiationDuration;
            lhsRadiationDuration = this.getRadiationDuration();
            Quantity rhsRadiationDuration;
            rhsRadiationDuration = that.getRadiationDuration();
            // A field added to this class needs a matching block here, in hashCode(ObjectLocator,
            // HashCodeStrategy) and in appendFields, or equality, hashing and printing will
            // disagree.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "radiationDuration", lhsRadiationDuration), LocatorUtils.property(thatLocator, "radiationDuration", rhsRadiationDuration), lhsRadiationDuration, rhsRadiationDuration)) {
                return false;
            }
        }
        // Reached only when the inherited state and all five fields matched under the strategy.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Plain equals uses the shared JAXB strategy with null locators. This pairs with
        // hashCode(), which uses the matching JAXB hash strategy, so objects found equal here
        // produce the same hash there.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the inherited hash and folds in each field in turn. The strategy combines
        // the running value with each field's hash, so reordering these blocks changes the numbers
        // produced.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime), currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = this.getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime), currentHashCode, theStopDatetime);
        }
        {
            Concept theReaction;
            theReaction = this.getReaction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reaction", theReaction), currentHashCode, theReaction);
        }
        {
            Quantity theRadiationDosage;
            theRadiationDosage = this.getRadiationDosage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDosage", theRadiationDosage), currentHashCode, theRadiationDosage);
        }
        {
            Quantity theRadiationDuration;
            theRadiationDuration = this.getRadiationDuration();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "radiationDuration", theRadiationDuration), currentHashCode, theRadiationDuration);
        }
        // The result covers the same five fields that equals compares, which keeps equal objects
        // hashing alike.
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses null locators and the JAXB strategy, mirroring equals(Object).
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // Builds the text in a fresh buffer through append, with a null locator because this is
        // the top of the object graph.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start and end markers frame the object, while appendFields stays separate so a subclass
        // can add its own fields inside the same frame by calling super.appendFields.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base-type fields print first, then the five fields here in propOrder sequence.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = this.getStopDatetime();
            strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
        }
        {
            Concept theReaction;
            theReaction = this.getReaction();
            strategy.appendField(locator, this, "reaction", buffer, theReaction);
        }
        {
            Quantity theRadiationDosage;
            theRadiationDosage = this.getRadiationDosage();
            strategy.appendField(locator, this, "radiationDosage", buffer, theRadiationDosage);
        }
        {
            Quantity theRadiationDuration;
            theRadiationDuration = this.getRadiationDuration();
            strategy.appendField(locator, this, "radiationDuration", buffer, theRadiationDuration);
        }
        // Returns the same buffer it was given, so callers can keep appending to it.
        return buffer;
    }

}
