/*
 * Holds one adverse event record as a JAXB-bound bean that adds three optional properties,
 * startDatetime, stopDatetime and reaction, to the fields inherited from QDMBaseType. JAXB reads
 * and writes the fields directly, while the setters and chaining with methods serve Java callers.
 * equals, hashCode and toString each handle inherited state through super first. They then walk
 * the three properties in propOrder order through jaxb2-basics strategy objects, and the
 * no-argument forms pick the default JAXB strategies with null locators.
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
 * An Intervention Adverse Event is an adverse event resulting from a therapeutic intervention.
 * 
 * <p>
 * Java class for InterventionAdverseEvent complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * <complexType name="InterventionAdverseEvent">
 *   <complexContent>
 *     <extension base="{}QDMBaseType">
 *       <sequence>
 *         <element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         <element name="reaction" type="{}Concept" minOccurs="0"/>
 *       </sequence>
 *     </extension>
 *   </complexContent>
 * </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterventionAdverseEvent", propOrder = { "startDatetime", "stopDatetime", "reaction" })
@SuppressWarnings({ "javadoc" })
public class InterventionAdverseEvent extends QDMBaseType implements Equals, HashCode, ToString {

    // Field access binds this field directly, and the dateTime schema type marshals it as
    // xsd:dateTime. It stays null when the element is absent, since the element is minOccurs 0.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stopDatetime;
    // Holds a reference to the given Concept without copying it. Changes a caller makes to that
    // object later also show through this event.
    protected Concept reaction;

    /**
     * Gets the value of the startDatetime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getStartDatetime() {
        // Returns null when the property was never set or was missing from the unmarshalled XML.
        return startDatetime;
    }

    /**
     * Sets the value of the startDatetime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setStartDatetime(XMLGregorianCalendar value) {
        // There is no check that the start precedes stopDatetime, and null clears the property.
        this.startDatetime = value;
    }

    /**
     * Gets the value of the stopDatetime property.
     * 
     * @return possible object is {@link XMLGregorianCalendar }
     * 
     */
    public XMLGregorianCalendar getStopDatetime() {
        return stopDatetime;
    }

    /**
     * Sets the value of the stopDatetime property.
     * 
     * @param value
     *            allowed object is {@link XMLGregorianCalendar }
     * 
     */
    public void setStopDatetime(XMLGregorianCalendar value) {
        this.stopDatetime = value;
    }

    /**
     * Gets the value of the reaction property.
     * 
     * @return possible object is {@link Concept }
     * 
     */
    public Concept getReaction() {
        return reaction;
    }

    /**
     * Sets the value of the reaction property.
     * 
     * @param value
     *            allowed object is {@link Concept }
     * 
     */
    public void setReaction(Concept value) {
        this.reaction = value;
    }

    // Stores through the setter, so any override still runs, then returns this. For example, new
    // InterventionAdverseEvent().withStartDatetime(s).withReaction(r) sets both on one object.
    public InterventionAdverseEvent withStartDatetime(XMLGregorianCalendar value) {
        setStartDatetime(value);
        return this;
    }

    public InterventionAdverseEvent withStopDatetime(XMLGregorianCalendar value) {
        setStopDatetime(value);
        return this;
    }

    public InterventionAdverseEvent withReaction(Concept value) {
        setReaction(value);
        return this;
    }

    // Narrows the inherited withCode return type to this class, so chains keep access to
    // withReaction and the date methods. setCode itself comes from QDMBaseType.
    @Override
    public InterventionAdverseEvent withCode(Concept value) {
        setCode(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Also rejects null, since instanceof is false for it, so no dereference happens below.
        if (!(object instanceof InterventionAdverseEvent)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Base fields must match before any of the three properties here is compared.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final InterventionAdverseEvent that = ((InterventionAdverseEvent) object);
        {
            // Each block compares one property with locator paths named after it, and the first
            // mismatch returns false. For example, differing start dates return false without the
            // stop dates being read.
            XMLGregorianCalendar lhsStartDatetime = getStartDatetime();
            XMLGregorianCalendar rhsStartDatetime = that.getStartDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime),
                    LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime,
                    rhsStartDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsStopDatetime = getStopDatetime();
            XMLGregorianCalendar rhsStopDatetime = that.getStopDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime),
                    LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime,
                    rhsStopDatetime)) {
                return false;
            }
        }
        {
            Concept lhsReaction = getReaction();
            Concept rhsReaction = that.getReaction();
            // Last property. A new field must get a block here, in hashCode and in appendFields,
            // or objects differing only in it would compare equal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "reaction", lhsReaction),
                    LocatorUtils.property(thatLocator, "reaction", rhsReaction), lhsReaction, rhsReaction)) {
                return false;
            }
        }
        // Reached only when the inherited state and all three properties matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // No locators are tracked. The default JAXB strategy judges each pair of values, nulls
        // included.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the inherited hash and folds the three properties in the same order. A
        // reorder changes the value but keeps it consistent with equals, which covers the same
        // properties.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theStartDatetime = getStartDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime),
                    currentHashCode, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime = getStopDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime),
                    currentHashCode, theStopDatetime);
        }
        {
            Concept theReaction = getReaction();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reaction", theReaction), currentHashCode,
                    theReaction);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Pairs with equals(Object) by using the default JAXB hash strategy and no locator.
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // append fills the builder in place and returns that same builder.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start and end markers come from the strategy, which wraps the field list.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields come first, followed by the three properties here in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theStartDatetime = getStartDatetime();
            strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
        }
        {
            XMLGregorianCalendar theStopDatetime = getStopDatetime();
            strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
        }
        {
            Concept theReaction = getReaction();
            // The value is handed over even when it is null, and the strategy chooses how to
            // render it.
            strategy.appendField(locator, this, "reaction", buffer, theReaction);
        }
        return buffer;
    }

}
