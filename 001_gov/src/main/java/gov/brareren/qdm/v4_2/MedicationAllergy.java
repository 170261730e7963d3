/*
 * Maps an XML complex type with an optional start time, stop time and reaction concept onto a Java
 * object, adding these to what QDMBaseType carries. JAXB fills the fields directly, and callers
 * write them through setters or the chaining with-methods. equals, hashCode and toString each
 * defer to the superclass first and then visit the three fields in one fixed order. Each field is
 * handed to a strategy object together with a locator that names the property. The no-argument
 * forms pick the JAXB default strategies and null locators, so plain Java collections and logging
 * use the same field-by-field logic.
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
 * QDM Event: Medication Allergy
 * 
 * <p>Java class for MedicationAllergy complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="MedicationAllergy">
 *   &lt;complexContent>
 *     &lt;extension base="{http://brareren.gov/qdm/v4_2/schema/elements}QDMBaseType">
 *       &lt;sequence>
 *         &lt;element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="reaction" type="{http://brareren.gov/qdm/v4_2/schema/elements}Concept" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>

 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MedicationAllergy", propOrder = { "startDatetime", "stopDatetime", "reaction" })
public class MedicationAllergy
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // With FIELD access, JAXB reads and writes these fields directly rather than through the
    // getters, so logic added to a setter would not run during unmarshalling. The dateTime schema
    // type fixes how startDatetime is written as XML, and a null value means the optional element
    // is absent.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    // Same binding as startDatetime; nothing in this class checks that the stop time falls after
    // the start time, so any pair of values is accepted.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // Nested Concept element with no schema-type override, so its XML shape comes from the Concept
    // type itself.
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
        // Stores the reference as given, null included; no copy is made here, so later changes to
        // a mutable calendar passed in show through this object.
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
     * @see #setStartDatetime(XMLGregorianCalendar)
     */
    public MedicationAllergy withStartDatetime(final XMLGregorianCalendar value) {
        // Returns this same instance, not a copy, so several with-calls can build one object in a
        // single expression.
        setStartDatetime(value);
        return this;
    }

    /**
     * @see #setStopDatetime(XMLGregorianCalendar)
     */
    public MedicationAllergy withStopDatetime(final XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    /**
     * @see #setReaction(Concept)
     */
    public MedicationAllergy withReaction(final Concept value) {
        setReaction(value);
        return this;
    }

    /**
     * @see #setCode(Concept)
     */
    @Override
    public MedicationAllergy withCode(final Concept value) {
        // Overrides the base with-method only to narrow the return type, so a chain such as
        // withCode(c).withReaction(r) still compiles against MedicationAllergy; the value goes to
        // the inherited setter.
        setCode(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test runs first and also rejects null, since null is never an instance;
        // an instance of a subclass passes it.
        if (!(object instanceof MedicationAllergy)) {
            return false;
        }
        // Identity shortcut skips all field comparisons when both sides are the same object.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared before the local ones; a mismatch there ends the check
        // without touching the three fields below.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MedicationAllergy that = ((MedicationAllergy) object);
        {
            XMLGregorianCalendar lhsStartDatetime;
            lhsStartDatetime = getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime;
            rhsStartDatetime = that.getStartDatetime();
            // Fields are compared one at a time and the first difference returns false. For
            // example, two allergies with equal inherited fields and equal start times but
            // different stop times fail at the stopDatetime step, and reaction is never compared.
            // Each locator carries the property name so the strategy can tell which value it is
            // looking at.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime), LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime, rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime;
            lhsStopDatetime = getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime;
            rhsStopDatetime = that.getStopDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime), LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime, rhsStopDatetime)) {
                return false;
            }
        }
        {
            Concept lhsReaction;
            lhsReaction = getReaction();
            Concept rhsReaction;
            rhsReaction = that.getReaction();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reaction", lhsReaction), LocatorUtils.property(thatLocator, "reaction", rhsReaction), lhsReaction, rhsReaction)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators are passed because a top-level comparison has no enclosing path;
        // JAXBEqualsStrategy.INSTANCE decides how each field value is compared.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeding with the superclass hash lets inherited fields contribute first. The three local
        // fields are then folded in the same order that equals compares them, so the fields that
        // decide equality are the ones that feed the hash. Reordering these blocks changes the
        // resulting values.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime), currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime), currentHashCode, theStopDatetime);
        }
        {
            Concept theReaction;
            theReaction = getReaction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reaction", theReaction), currentHashCode, theReaction);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append writes into the fresh builder and returns that same builder; only its text is
        // kept.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd wrap the output of appendFields. That method is kept separate
        // so a subclass can add its own fields after these ones within the same start and end.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then the three local ones in declaration order; null
        // values are handed to the strategy unchanged.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime;
            theStartDatetime = getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime;
            theStopDatetime = getStopDatetime();
            strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
        }
        {
            Concept theReaction;
            theReaction = getReaction();
            strategy.appendField(locator, this, "reaction", buffer, theReaction);
        }
        return buffer;
    }

}
