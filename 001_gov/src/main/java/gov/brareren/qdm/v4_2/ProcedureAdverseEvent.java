/*
 * Models a procedure adverse event as a JAXB-bound XML type with start and stop timestamps and a
 * reaction concept, added to the fields of QDMBaseType. Values go in through setters or the
 * chaining with-methods and come back through getters, while JAXB reads and writes the fields
 * directly. equals, hashCode and toString each handle the superclass part first and then visit
 * startDatetime, stopDatetime and reaction in that same order. Each of them leaves the per-field
 * decision to a jaxb2_commons strategy object.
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
 * <p>Java class for ProcedureAdverseEvent complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcedureAdverseEvent", propOrder = {
    "startDatetime",
    "stopDatetime",
    "reaction"
})
public class ProcedureAdverseEvent
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Field access means JAXB binds these members directly rather than through the getters, in the
    // propOrder sequence, and the calendars are written as xs:dateTime values.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // Nothing in this class requires a value here, so it may stay null, and a null is passed to
    // the strategies in equals, hashCode and toString like any other value.
    protected Concept reaction;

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
        // Stores the caller's reference as given with no check, so null clears the property and
        // later edits to the same calendar object show through this instance.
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

    // Routes through the setter rather than the field, so a subclass overriding setStartDatetime
    // also changes this path; returning this lets calls chain, as in new
    // ProcedureAdverseEvent().withStartDatetime(a).withReaction(r).
    public ProcedureAdverseEvent withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public ProcedureAdverseEvent withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public ProcedureAdverseEvent withReaction(Concept value) {
        setReaction(value);
        return this;
    }

    // Narrows the inherited withCode return type to this class, so a chain that sets the code can
    // go on to call the with-methods declared here.
    @Override
    public ProcedureAdverseEvent withCode(Concept value) {
        setCode(value);
        return this;
    }

    // The locators only label property paths for the strategy; the public equals passes null for
    // both.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Checked before the identity test, so a null argument returns false here without reaching
        // any field.
        if (!(object instanceof ProcedureAdverseEvent)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first, and a mismatch there ends the comparison before any
        // field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail because the instanceof test above passed.
        final ProcedureAdverseEvent that = ((ProcedureAdverseEvent) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = this.getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // The strategy decides what counts as equal for the two calendars, including when one
            // or both are null; the first differing field returns false at once, so later fields
            // are skipped.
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
        // Reached only when the superclass part and all three fields matched.
        return true;
    }

    // Uses the shared JAXB equality strategy with no locators, so plain equals follows the same
    // field-by-field rules as the four-argument form.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds in the same three fields that equals compares, so
    // two objects equal under matching strategies get the same hash.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = this.getStartDatetime();
            // Each call receives the running value and returns its replacement, so every step
            // builds on the fields folded in before it.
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
        return currentHashCode;
    }

    // Pairs with equals(Object) by using the JAXB hash strategy and a null root locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in one fresh buffer, and append adds the strategy's opening and closing
    // around the field list.
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the opening marker, the fields and the closing marker in that order and returns the
    // same buffer the caller passed in.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, so inherited values appear before startDatetime,
        // stopDatetime and reaction in the text.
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
        // Returns the caller's buffer so further appends can follow.
        return buffer;
    }

}
