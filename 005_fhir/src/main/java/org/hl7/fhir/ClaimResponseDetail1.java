/*
 * A JAXB-bound data holder with one service coding, one fee and a lazily created list of
 * adjudication entries, plus the id and extension lists it inherits from BackboneElement. The
 * fluent with* methods either set a value or append to a list, and return the same instance so
 * calls can be chained. equals, hashCode and toString first hand the inherited state to
 * BackboneElement. They then pass each own field, in the XML propOrder, through a jaxb2_commons
 * strategy, and all three treat an unset adjudication list and an empty one as the same value.
 */
package org.hl7.fhir;

import java.util.ArrayList;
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
 * <p>Java class for ClaimResponse.Detail1 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.Detail1", propOrder = {
    "service",
    "fee",
    "adjudication"
})
public class ClaimResponseDetail1
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Single service coding; null until set. The setter stores the caller's reference as it is, so
    // later changes to that object show up here.
    protected Coding service;
    protected Money fee;
    // Stays null until getAdjudication is first called. equals, hashCode and toString treat that
    // null the same as an empty list.
    protected java.util.List<ClaimResponseAdjudication4> adjudication;

    public Coding getService() {
        return service;
    }

    public void setService(Coding value) {
        this.service = value;
    }

    public Money getFee() {
        return fee;
    }

    public void setFee(Money value) {
        this.fee = value;
    }

    // Returns the live backing list, creating an empty ArrayList on the first call. Callers add or
    // remove entries through this list, because no setter exists for it.
    public java.util.List<ClaimResponseAdjudication4> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ClaimResponseAdjudication4>();
        }
        return this.adjudication;
    }

    public ClaimResponseDetail1 withService(Coding value) {
        setService(value);
        return this;
    }

    public ClaimResponseDetail1 withFee(Money value) {
        setFee(value);
        return this;
    }

    // Appends rather than replaces: withAdjudication(a) followed by withAdjudication(b) leaves [a,
    // b]. A null array is ignored, but null elements inside a non-null array are added as entries.
    public ClaimResponseDetail1 withAdjudication(ClaimResponseAdjudication4... values) {
        if (values!= null) {
            for (ClaimResponseAdjudication4 value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    // Collection form of the append. A null collection is skipped. An empty one still creates the
    // backing list, which equality ignores because empty counts as unset.
    public ClaimResponseDetail1 withAdjudication(Collection<ClaimResponseAdjudication4> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    // Sets the inherited id and returns this, so it chains with the other with* calls.
    public ClaimResponseDetail1 withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Same append rules as withAdjudication, applied to the extension list inherited from
    // BackboneElement.
    public ClaimResponseDetail1 withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseDetail1 withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same append rules again, applied to the inherited modifier-extension list, which is kept
    // separate from the plain extensions.
    public ClaimResponseDetail1 withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseDetail1 withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The type check runs before the identity check, so a null or foreign object returns false.
    // Inherited state is compared through super before this class's fields, and the method returns
    // at the first field that differs. Each field is compared by the strategy together with a
    // child locator named after the property.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimResponseDetail1)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimResponseDetail1 that = ((ClaimResponseDetail1) object);
        {
            Coding lhsService;
            lhsService = this.getService();
            Coding rhsService;
            rhsService = that.getService();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "service", lhsService), LocatorUtils.property(thatLocator, "service", rhsService), lhsService, rhsService)) {
                return false;
            }
        }
        {
            Money lhsFee;
            lhsFee = this.getFee();
            Money rhsFee;
            rhsFee = that.getFee();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fee", lhsFee), LocatorUtils.property(thatLocator, "fee", rhsFee), lhsFee, rhsFee)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseAdjudication4> lhsAdjudication;
            // Reads the raw field so that a list nobody touched is not allocated just to compare
            // it. Null and empty both become null, so an instance whose getAdjudication() was
            // called once still equals a fresh one.
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            java.util.List<ClaimResponseAdjudication4> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty()))?that.getAdjudication():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        return true;
    }

    // Plain equals uses the shared JAXB equals strategy with null locators. It must cover the same
    // fields as hashCode() for hash-based collections to work.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each value into a running hash in a fixed order: inherited state, then service, fee
    // and adjudication. Each strategy call takes the previous result as its seed. Any field added
    // to equals must also be added here.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Coding theService;
            theService = this.getService();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "service", theService), currentHashCode, theService);
        }
        {
            Money theFee;
            theFee = this.getFee();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fee", theFee), currentHashCode, theFee);
        }
        {
            java.util.List<ClaimResponseAdjudication4> theAdjudication;
            // Uses the same null-for-empty mapping as equals, so two instances that equals reports
            // as equal also get the same hash.
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text by running append into a fresh buffer with the JAXB toString strategy and no
    // locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields between the strategy's start and end markers and returns the same buffer,
    // so callers can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first through super, then service, fee and adjudication. An
    // empty adjudication list prints the same as an unset one.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Coding theService;
            theService = this.getService();
            strategy.appendField(locator, this, "service", buffer, theService);
        }
        {
            Money theFee;
            theFee = this.getFee();
            strategy.appendField(locator, this, "fee", buffer, theFee);
        }
        {
            java.util.List<ClaimResponseAdjudication4> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        return buffer;
    }

}
