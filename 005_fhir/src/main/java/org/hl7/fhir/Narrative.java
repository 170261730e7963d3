/*
 * Models a narrative made of a status and a div, where div is any single XML element kept as a DOM
 * node, on top of the inherited id and extensions. JAXB binds the fields directly and writes
 * status before div, as propOrder lists them. Equality, hashing and text output each run the
 * Element logic first and then handle status followed by div, so all three cover the same state.
 * The with methods set a value and return this for chaining.
 */
package org.hl7.fhir;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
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
 * <p>Java class for Narrative complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Narrative", propOrder = {
    "status",
    "div"
})
public class Narrative
    extends Element
    implements Equals, HashCode, ToString
{

    // Has no annotation, so under field access it maps to a child element named status.
    protected NarrativeStatus status;
    // XmlAnyElement keeps whatever element stands in this position as a raw DOM Element instead of
    // binding it to a class; the field holds one element, not a list.
    @XmlAnyElement
    protected org.w3c.dom.Element div;

    public NarrativeStatus getStatus() {
        return status;
    }

    public void setStatus(NarrativeStatus value) {
        this.status = value;
    }

    public org.w3c.dom.Element getDiv() {
        return div;
    }

    // Stores the reference given, so later changes to that DOM node are visible through this
    // object.
    public void setDiv(org.w3c.dom.Element value) {
        this.div = value;
    }

    public Narrative withStatus(NarrativeStatus value) {
        setStatus(value);
        return this;
    }

    public Narrative withDiv(org.w3c.dom.Element value) {
        setDiv(value);
        return this;
    }

    public Narrative withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends every array element, in order, to getExtension(); a null array adds nothing and this
    // is still returned.
    public Narrative withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Ignores a null collection; otherwise its elements go after the existing extensions.
    public Narrative withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The instanceof check rejects null and other types before the cast, and the same instance
    // returns true at once. After that it stops at the first difference, checking the Element
    // part, then status, then div, each through the strategy with locators naming the property.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Narrative)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Narrative that = ((Narrative) object);
        {
            NarrativeStatus lhsStatus;
            lhsStatus = this.getStatus();
            NarrativeStatus rhsStatus;
            rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
                return false;
            }
        }
        {
            org.w3c.dom.Element lhsDiv;
            lhsDiv = this.getDiv();
            org.w3c.dom.Element rhsDiv;
            rhsDiv = that.getDiv();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "div", lhsDiv), LocatorUtils.property(thatLocator, "div", rhsDiv), lhsDiv, rhsDiv)) {
                return false;
            }
        }
        return true;
    }

    // Uses null locators and the shared JAXB strategy, so it gives the same answer as the locator
    // form.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds status and then div into the Element hash; these are the same fields equals compares,
    // so a new field must be added to both methods.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            NarrativeStatus theStatus;
            theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus);
        }
        {
            org.w3c.dom.Element theDiv;
            theDiv = this.getDiv();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "div", theDiv), currentHashCode, theDiv);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text through append with the shared JAXB strategy into a fresh buffer.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Places the field text between the strategy's start and end markers for this object.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields, then status, then div, the same order as propOrder.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            NarrativeStatus theStatus;
            theStatus = this.getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
        }
        {
            org.w3c.dom.Element theDiv;
            theDiv = this.getDiv();
            strategy.appendField(locator, this, "div", buffer, theDiv);
        }
        return buffer;
    }

}
