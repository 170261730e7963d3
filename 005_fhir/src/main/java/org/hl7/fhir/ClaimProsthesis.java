/*
 * Holds the prosthesis details of a claim: an initial flag, a prior date and a prior material
 * code. It is a JAXB-bound element whose fields the XML binder reads and writes directly, in the
 * order initial, priorDate, priorMaterial. Values come in through plain setters or through
 * chaining with-methods, which return the same instance. Equality, hashing and text rendering each
 * handle the inherited BackboneElement part first and then walk the three fields in that same
 * order. Every comparison, hash step and field print is handed to a jaxb2-commons strategy, and
 * the no-argument equals, hashCode and toString plug in the default JAXB strategies with null
 * locators.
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
 * <p>Java class for Claim.Prosthesis complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Prosthesis", propOrder = {
    "initial",
    "priorDate",
    "priorMaterial"
})
public class ClaimProsthesis
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Each field stays null until it is set. With field access, JAXB fills these fields directly
    // when it unmarshals, so logic added to a setter will not run for parsed documents.
    protected Boolean initial;
    protected Date priorDate;
    protected Coding priorMaterial;

    public Boolean getInitial() {
        return initial;
    }

    public void setInitial(Boolean value) {
        this.initial = value;
    }

    public Date getPriorDate() {
        return priorDate;
    }

    public void setPriorDate(Date value) {
        this.priorDate = value;
    }

    public Coding getPriorMaterial() {
        return priorMaterial;
    }

    public void setPriorMaterial(Coding value) {
        this.priorMaterial = value;
    }

    // Sets the flag and returns this instance, so new
    // ClaimProsthesis().withInitial(true).withPriorDate(d) configures both values on one object.
    public ClaimProsthesis withInitial(Boolean value) {
        setInitial(value);
        return this;
    }

    public ClaimProsthesis withPriorDate(Date value) {
        setPriorDate(value);
        return this;
    }

    public ClaimProsthesis withPriorMaterial(Coding value) {
        setPriorMaterial(value);
        return this;
    }

    // setId is inherited; this method returns ClaimProsthesis rather than the parent type, so a
    // chain can continue into this class's with-methods.
    public ClaimProsthesis withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is skipped, but null entries inside a non-null array are still passed to add
    // one by one, and a call with no arguments adds nothing. New entries go after any already
    // present, so repeated calls accumulate rather than replace.
    public ClaimProsthesis withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection at once through addAll; a null collection is ignored.
    public ClaimProsthesis withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Fills the modifier-extension list rather than the plain extension list, with the same null
    // handling as withExtension.
    public ClaimProsthesis withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimProsthesis withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The checks run from cheapest to dearest. A null or foreign argument fails the instanceof
    // test, the same reference succeeds at once, then inherited fields are compared, then each
    // local field, and the first mismatch returns false.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimProsthesis)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimProsthesis that = ((ClaimProsthesis) object);
        {
            Boolean lhsInitial;
            lhsInitial = this.getInitial();
            Boolean rhsInitial;
            rhsInitial = that.getInitial();
            // Each property gets a locator named after the field; how two nulls, or one null,
            // compare is left to the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "initial", lhsInitial), LocatorUtils.property(thatLocator, "initial", rhsInitial), lhsInitial, rhsInitial)) {
                return false;
            }
        }
        {
            Date lhsPriorDate;
            lhsPriorDate = this.getPriorDate();
            Date rhsPriorDate;
            rhsPriorDate = that.getPriorDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "priorDate", lhsPriorDate), LocatorUtils.property(thatLocator, "priorDate", rhsPriorDate), lhsPriorDate, rhsPriorDate)) {
                return false;
            }
        }
        {
            Coding lhsPriorMaterial;
            lhsPriorMaterial = this.getPriorMaterial();
            Coding rhsPriorMaterial;
            rhsPriorMaterial = that.getPriorMaterial();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "priorMaterial", lhsPriorMaterial), LocatorUtils.property(thatLocator, "priorMaterial", rhsPriorMaterial), lhsPriorMaterial, rhsPriorMaterial)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXB equality strategy with no locators, so hash-based collections compare
    // instances field by field through the method above.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds each field into the running value in the same order
    // as equals. A field hashed here but not compared in equals would let equal objects produce
    // different hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Boolean theInitial;
            theInitial = this.getInitial();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "initial", theInitial), currentHashCode, theInitial);
        }
        {
            Date thePriorDate;
            thePriorDate = this.getPriorDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "priorDate", thePriorDate), currentHashCode, thePriorDate);
        }
        {
            Coding thePriorMaterial;
            thePriorMaterial = this.getPriorMaterial();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "priorMaterial", thePriorMaterial), currentHashCode, thePriorMaterial);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders the object into one StringBuilder through append, with a null locator, so the root
    // object carries no property path.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field list between the strategy's start and end markers and returns the same
    // buffer it was given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first, then the three local ones in XML property order; null
    // values are still passed to appendField and rendered as the strategy decides.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Boolean theInitial;
            theInitial = this.getInitial();
            strategy.appendField(locator, this, "initial", buffer, theInitial);
        }
        {
            Date thePriorDate;
            thePriorDate = this.getPriorDate();
            strategy.appendField(locator, this, "priorDate", buffer, thePriorDate);
        }
        {
            Coding thePriorMaterial;
            thePriorMaterial = this.getPriorMaterial();
            strategy.appendField(locator, this, "priorMaterial", buffer, thePriorMaterial);
        }
        return buffer;
    }

}
