/*
 * Holds one symptom record for XML binding: an onset time, an abatement time and a severity
 * concept, on top of whatever QDMBaseType carries. JAXB reads and writes the three fields
 * directly, in propOrder sequence, with both times as xs:dateTime. Fluent with-methods wrap the
 * setters so a record can be built in one expression. Equality, hashing and text output each call
 * QDMBaseType first and then walk the same three fields in the same order, each through a
 * pluggable jaxb2-commons strategy that defaults to the library's JAXB singleton.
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
 * FIELD access makes JAXB bind the protected fields rather than the getters, so logic added to a
 * getter or setter is bypassed when marshalling and unmarshalling; propOrder fixes the child
 * element order as onset, abatement, severity and has to name every field bound here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Symptom", propOrder = {
    "onsetDatetime",
    "abatementDatetime",
    "severity"
})
public class Symptom
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Stays null when the element is absent; @XmlSchemaType makes JAXB write it as an xs:dateTime
    // value.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar onsetDatetime;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar abatementDatetime;
    protected Concept severity;

    /**
     * Gets the value of the onsetDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getOnsetDatetime() {
        return onsetDatetime;
    }

    /**
     * Sets the value of the onsetDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setOnsetDatetime(XMLGregorianCalendar value) {
        // Stores the caller's calendar object itself rather than a copy, so later changes to that
        // object show through this record; nothing here checks onset against abatement.
        this.onsetDatetime = value;
    }

    /**
     * Gets the value of the abatementDatetime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getAbatementDatetime() {
        return abatementDatetime;
    }

    /**
     * Sets the value of the abatementDatetime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setAbatementDatetime(XMLGregorianCalendar value) {
        this.abatementDatetime = value;
    }

    /**
     * Gets the value of the severity property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getSeverity() {
        return severity;
    }

    /**
     * Sets the value of the severity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setSeverity(Concept value) {
        this.severity = value;
    }

    // Returns this after setting, which allows chains such as new
    // Symptom().withOnsetDatetime(t).withSeverity(c).
    public Symptom withOnsetDatetime(XMLGregorianCalendar value) {
        setOnsetDatetime(value);
        return this;
    }

    public Symptom withAbatementDatetime(XMLGregorianCalendar value) {
        setAbatementDatetime(value);
        return this;
    }

    public Symptom withSeverity(Concept value) {
        setSeverity(value);
        return this;
    }

    // Wraps the inherited setCode so that a chain keeps the Symptom type instead of falling back
    // to the base type.
    public Symptom withCode(Concept value) {
        setCode(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Runs before the identity check, so a null argument or any other class, including another
        // QDMBaseType subtype with the same values, yields false at once.
        if (!(object instanceof Symptom)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared first; a mismatch there ends the check without reading this
        // class's fields.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Symptom that = ((Symptom) object);
        {
            XMLGregorianCalendar lhsOnsetDatetime;
            lhsOnsetDatetime = this.getOnsetDatetime();
            XMLGregorianCalendar rhsOnsetDatetime;
            rhsOnsetDatetime = that.getOnsetDatetime();
            // Each pair goes to the strategy with a locator naming the field, so a strategy can
            // report where two objects diverge; the first unequal field returns false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "onsetDatetime", lhsOnsetDatetime), LocatorUtils.property(thatLocator, "onsetDatetime", rhsOnsetDatetime), lhsOnsetDatetime, rhsOnsetDatetime)) {
                return false;
            }
        }
        {
            XMLGregorianCalendar lhsAbatementDatetime;
            lhsAbatementDatetime = this.getAbatementDatetime();
            XMLGregorianCalendar rhsAbatementDatetime;
            rhsAbatementDatetime = that.getAbatementDatetime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "abatementDatetime", lhsAbatementDatetime), LocatorUtils.property(thatLocator, "abatementDatetime", rhsAbatementDatetime), lhsAbatementDatetime, rhsAbatementDatetime)) {
                return false;
            }
        }
        {
            Concept lhsSeverity;
            lhsSeverity = this.getSeverity();
            Concept rhsSeverity;
            rhsSeverity = that.getSeverity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "severity", lhsSeverity), LocatorUtils.property(thatLocator, "severity", rhsSeverity), lhsSeverity, rhsSeverity)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators start the comparison at the root with no property path recorded.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running hash with the inherited hash, then folds in onset, abatement and
        // severity in that fixed order. equals compares exactly these fields, which keeps equal
        // objects hashing alike, so a field added to one method has to go into the other as well.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            XMLGregorianCalendar theOnsetDatetime;
            theOnsetDatetime = this.getOnsetDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "onsetDatetime", theOnsetDatetime), currentHashCode, theOnsetDatetime);
        }
        {
            XMLGregorianCalendar theAbatementDatetime;
            theAbatementDatetime = this.getAbatementDatetime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "abatementDatetime", theAbatementDatetime), currentHashCode, theAbatementDatetime);
        }
        {
            Concept theSeverity;
            theSeverity = this.getSeverity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "severity", theSeverity), currentHashCode, theSeverity);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // The hash depends on fields the setters can change, so mutating a record after adding it
        // to a hash-based collection leaves it filed under its old hash.
        return this.hashCode(null, strategy);
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // appendStart and appendEnd frame the field list; the actual delimiters come from the
        // strategy.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so the output lists base-type fields before onset,
        // abatement and severity.
        super.appendFields(locator, buffer, strategy);
        {
            XMLGregorianCalendar theOnsetDatetime;
            theOnsetDatetime = this.getOnsetDatetime();
            strategy.appendField(locator, this, "onsetDatetime", buffer, theOnsetDatetime);
        }
        {
            XMLGregorianCalendar theAbatementDatetime;
            theAbatementDatetime = this.getAbatementDatetime();
            strategy.appendField(locator, this, "abatementDatetime", buffer, theAbatementDatetime);
        }
        {
            Concept theSeverity;
            theSeverity = this.getSeverity();
            strategy.appendField(locator, this, "severity", buffer, theSeverity);
        }
        return buffer;
    }

}
