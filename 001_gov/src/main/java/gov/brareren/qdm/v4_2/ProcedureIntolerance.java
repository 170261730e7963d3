/*
 * Models a procedure intolerance as a JAXB-bound XML type carrying start and stop timestamps plus
 * reaction and ordinality concepts, on top of the fields inherited from QDMBaseType. Callers fill
 * it through setters or the chaining with-methods, and JAXB binds the fields themselves in the
 * propOrder sequence. equals, hashCode and toString share one pattern: handle the superclass part
 * first, then visit startDatetime, stopDatetime, reaction and ordinality in that order. Each
 * per-field comparison, hash step or rendering is left to a jaxb2_commons strategy. A new field
 * has to be added to propOrder and to all three of these methods so they stay in step.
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
 * <p>Java class for ProcedureIntolerance complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcedureIntolerance", propOrder = {
    "startDatetime",
    "stopDatetime",
    "reaction",
    "ordinality"
})
public class ProcedureIntolerance
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // With field access, JAXB reads and writes these members directly rather than through the
    // getters, and the schema type makes the calendars appear as xs:dateTime values.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // No code below rejects null for either concept field, and the strategies receive null like
    // any other value.
    protected Concept reaction;
    protected Concept ordinality;

    /**
     * Gets the value of the startDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDatetime() {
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
        // Keeps the caller's reference unchanged, so null clears the property and edits to the
        // same calendar object are visible through this instance.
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
     * Gets the value of the ordinality property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getOrdinality() {
        return ordinality;
    }

    /**
     * Sets the value of the ordinality property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setOrdinality(Concept value) {
        this.ordinality = value;
    }

    // Delegates to the setter so any overriding behaviour applies, and returns this to allow
    // chains such as withStartDatetime(a).withStopDatetime(b).withOrdinality(o).
    public ProcedureIntolerance withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public ProcedureIntolerance withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public ProcedureIntolerance withReaction(Concept value) {
        setReaction(value);
        return this;
    }

    public ProcedureIntolerance withOrdinality(Concept value) {
        setOrdinality(value);
        return this;
    }

    // Overrides the inherited method only to return ProcedureIntolerance, keeping the chain typed
    // so the with-methods declared in this class stay reachable after setting the code.
    @Override
    public ProcedureIntolerance withCode(Concept value) {
        setCode(value);
        return this;
    }

    // The two locators only name property paths for the strategy, and both are null when this is
    // reached through equals(Object).
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Because this test comes first, a null argument or an object of another class yields
        // false without any field access.
        if (!(object instanceof ProcedureIntolerance)) {
            return false;
        }
        // Comparing an instance with itself skips the whole field walk.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared before this class's own, and a difference there returns
        // false immediately.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ProcedureIntolerance that = ((ProcedureIntolerance) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // Each field pair is handed to the strategy, which also handles null on either side;
            // the method returns false at the first field that differs, so later fields are not
            // compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = this.getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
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
            Concept lhsOrdinality;
            lhsOrdinality = this.getOrdinality();
            Concept rhsOrdinality;
            rhsOrdinality = that.getOrdinality();
            // Ordinality is compared last, and the method reaches true only if the superclass part
            // and all four fields match.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ordinality", lhsOrdinality), LocatorUtils.property(thatLocator, "ordinality", rhsOrdinality), lhsOrdinality, rhsOrdinality)) {
                return false;
            }
        }
        return true;
    }

    // Fixes the strategy to the JAXB default with null locators, giving plain equals the same
    // rules as the detailed form.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds the hash with the superclass result and then mixes in the four fields that equals
    // compares, so objects that are equal under matching strategies hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // The running hash goes into each strategy call and is replaced by its result, so each
            // step builds on the value left by the fields before it.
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
            Concept theOrdinality;
            theOrdinality = this.getOrdinality();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ordinality", theOrdinality), currentHashCode, theOrdinality);
        }
        return currentHashCode;
    }

    // Uses the JAXB hash strategy with a null root locator to stay consistent with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates one buffer and lets append wrap the field list in the strategy's start and end
    // markers.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the start marker, the fields and the end marker in that order and hands back the
    // caller's buffer rather than a new one.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields go into the text before the four fields of this class.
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
            Concept theOrdinality;
            theOrdinality = this.getOrdinality();
            // Ordinality is appended last, matching its place in propOrder, equals and hashCode.
            strategy.appendField(locator, this, "ordinality", buffer, theOrdinality);
        }
        // Returns the same buffer so the caller can keep appending.
        return buffer;
    }

}
