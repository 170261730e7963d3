/*
 * Represents a span during which a service is unavailable as a text description plus a Period.
 * These are written as child elements in the order description, then during, on top of
 * BackboneElement's extensions and modifier extensions. Both fields are single values set directly
 * or through the chaining with* methods, which change this object and return it. equals, hashCode
 * and appendFields defer to the superclass and then visit description and during in the same
 * order.
 */
package org.hl7.fhir;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 * <p>Java class for HealthcareService.NotAvailable complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HealthcareService.NotAvailable", propOrder = {
    "description",
    "during"
})
public class HealthcareServiceNotAvailable
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Unqualified String names a same-package type if one exists, since that takes precedence over
    // java.lang.String. The id parameter of withId is written as java.lang.String so that it
    // always means the JDK type.
    protected String description;
    // Null when no period has been set; equality compares it through the strategy rather than by
    // reference.
    protected Period during;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Period getDuring() {
        return during;
    }

    public void setDuring(Period value) {
        this.during = value;
    }

    // Changes this instance and returns it, so an expression like new
    // HealthcareServiceNotAvailable().withDescription(d).withDuring(p) fills both fields at once.
    public HealthcareServiceNotAvailable withDescription(String value) {
        setDescription(value);
        return this;
    }

    public HealthcareServiceNotAvailable withDuring(Period value) {
        setDuring(value);
        return this;
    }

    public HealthcareServiceNotAvailable withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public HealthcareServiceNotAvailable withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public HealthcareServiceNotAvailable withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Appends each given extension to the modifier list; a null array adds nothing, and null
    // elements are added as they are.
    public HealthcareServiceNotAvailable withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public HealthcareServiceNotAvailable withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null and for objects that are not this type (subclasses pass the check),
    // and true at once for the same reference. It then requires the inherited fields, description
    // and during to match in that order, stopping at the first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof HealthcareServiceNotAvailable)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final HealthcareServiceNotAvailable that = ((HealthcareServiceNotAvailable) object);
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "description", lhsDescription), LocatorUtils.property(thatLocator, "description", rhsDescription), lhsDescription, rhsDescription)) {
                return false;
            }
        }
        {
            Period lhsDuring;
            lhsDuring = this.getDuring();
            Period rhsDuring;
            rhsDuring = that.getDuring();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "during", lhsDuring), LocatorUtils.property(thatLocator, "during", rhsDuring), lhsDuring, rhsDuring)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds with the superclass hash and folds in description, then during, through the strategy.
    // Any field compared in equals must also feed in here, or equal objects could hash
    // differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription);
        }
        {
            Period theDuring;
            theDuring = this.getDuring();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "during", theDuring), currentHashCode, theDuring);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a fresh StringBuilder per call and fills it through append with the JAXB default
    // strategy and no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Appends inherited fields, then description, then during, and returns the same buffer it was
    // given so that calls can be chained.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            Period theDuring;
            theDuring = this.getDuring();
            strategy.appendField(locator, this, "during", buffer, theDuring);
        }
        return buffer;
    }

}
