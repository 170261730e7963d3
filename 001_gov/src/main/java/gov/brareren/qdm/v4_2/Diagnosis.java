/*
 * Represents a diagnosis record for XML binding: onset and abatement xsd:dateTime fields and two
 * Concept fields, anatomical location site and severity, layered on the state QDMBaseType holds.
 * JAXB moves data straight into and out of the fields, writing child elements in the propOrder
 * sequence. equals, hashCode and appendFields each run the base-class step first and then handle
 * onset, abatement, site and severity in that order. Changing the field set requires matching
 * edits in propOrder and all three methods so that equal objects keep equal hashes.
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
 * Field-level access lets JAXB set the protected fields directly, bypassing the setters. propOrder
 * makes onsetDatetime the first local child element and severity the last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Diagnosis", propOrder = {
    "onsetDatetime",
    "abatementDatetime",
    "anatomicalLocationSite",
    "severity"
})
public class Diagnosis
    extends QDMBaseType
    implements Equals, HashCode, ToString
{

    // Bound as xsd:dateTime. The setter keeps the caller's mutable calendar instance, so later
    // edits to it change this diagnosis's equality and hash. Null leaves the element out of
    // marshalled XML.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar onsetDatetime;
    // Same mapping as onsetDatetime. Nothing in this class checks that abatement comes after
    // onset, and it may stay null independently of onset.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar abatementDatetime;
    // Concept value that is compared, hashed and printed through the strategies like the two
    // dates.
    protected Concept anatomicalLocationSite;
    // The last field in propOrder, and therefore the last visited by equals, hashCode and
    // appendFields.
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
        // The field takes the reference as given, with no copy, validation or null check.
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
     * Gets the value of the anatomicalLocationSite property.
     * 
     * @return
     *     possible object is
     *     {@link Concept }
     *     
     */
    public Concept getAnatomicalLocationSite() {
        return anatomicalLocationSite;
    }

    /**
     * Sets the value of the anatomicalLocationSite property.
     * 
     * @param value
     *     allowed object is
     *     {@link Concept }
     *     
     */
    public void setAnatomicalLocationSite(Concept value) {
        this.anatomicalLocationSite = value;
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

    // Each with* method calls its setter and returns this for chaining. For example, new
    // Diagnosis().withOnsetDatetime(onset).withSeverity(sev) leaves abatementDatetime and
    // anatomicalLocationSite unset, so they remain null.
    public Diagnosis withOnsetDatetime(XMLGregorianCalendar value) {
        setOnsetDatetime(value);
        return this;
    }

    public Diagnosis withAbatementDatetime(XMLGregorianCalendar value) {
        setAbatementDatetime(value);
        return this;
    }

    public Diagnosis withAnatomicalLocationSite(Concept value) {
        setAnatomicalLocationSite(value);
        return this;
    }

    public Diagnosis withSeverity(Concept value) {
        setSeverity(value);
        return this;
    }

    // Overrides the base method only to return Diagnosis, keeping a chain typed so the local with*
    // methods stay callable; storage is done by the inherited setCode.
    @Override
    public Diagnosis withCode(Concept value) {
        setCode(value);
        return this;
    }

    // Evaluates type, identity and base-class state, then onset, abatement, site and severity, and
    // returns false at the first mismatch. Property locators named after each field are passed so
    // the strategy can identify which one it is comparing.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof rejects null and any non-Diagnosis, so neither reaches the field comparisons.
        if (!(object instanceof Diagnosis)) {
            return false;
        }
        // Identity is tested after the type test, avoiding the field walk for the same instance.
        if (this == object) {
            return true;
        }
        // Inherited state is checked before any local field, so a base-class difference ends the
        // comparison at once.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The earlier instanceof test guarantees this cast succeeds.
        final Diagnosis that = ((Diagnosis) object);
        {
            XMLGregorianCalendar lhsOnsetDatetime;
            lhsOnsetDatetime = this.getOnsetDatetime();
            XMLGregorianCalendar rhsOnsetDatetime;
            rhsOnsetDatetime = that.getOnsetDatetime();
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
            Concept lhsAnatomicalLocationSite;
            lhsAnatomicalLocationSite = this.getAnatomicalLocationSite();
            Concept rhsAnatomicalLocationSite;
            rhsAnatomicalLocationSite = that.getAnatomicalLocationSite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anatomicalLocationSite", lhsAnatomicalLocationSite), LocatorUtils.property(thatLocator, "anatomicalLocationSite", rhsAnatomicalLocationSite), lhsAnatomicalLocationSite, rhsAnatomicalLocationSite)) {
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
        // Reached only after the base state and all four local pairs compared equal.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Forwards to the four-argument form with null locators and the shared JAXB equality
        // strategy, giving collections the same comparison.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the hash from the base class, then mixes in onset, abatement, site and severity in
        // that order. Each step uses the previous running value, so moving a block changes the
        // hashes produced for the same data.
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
            Concept theAnatomicalLocationSite;
            theAnatomicalLocationSite = this.getAnatomicalLocationSite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anatomicalLocationSite", theAnatomicalLocationSite), currentHashCode, theAnatomicalLocationSite);
        }
        {
            Concept theSeverity;
            theSeverity = this.getSeverity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "severity", theSeverity), currentHashCode, theSeverity);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses the JAXB hash strategy on exactly the fields equals compares, so any two diagnoses
        // that are equal hash alike.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public String toString() {
        // Produces text by running append into a new buffer with the shared JAXB string strategy.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The strategy writes the surrounding start and end markers, while appendFields supplies
        // the fields, so nested output can reuse appendFields alone.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The base class's fields are written before this class's four, which follow in propOrder
        // sequence.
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
            Concept theAnatomicalLocationSite;
            theAnatomicalLocationSite = this.getAnatomicalLocationSite();
            strategy.appendField(locator, this, "anatomicalLocationSite", buffer, theAnatomicalLocationSite);
        }
        {
            Concept theSeverity;
            theSeverity = this.getSeverity();
            strategy.appendField(locator, this, "severity", buffer, theSeverity);
        }
        return buffer;
    }

}
