/*
 * Models one sub-detail entry of a claim response as a JAXB-bound object. It holds a sequence link
 * id and a list of adjudication entries, which are marshalled as fields in that order. The fluent
 * with* methods fill the object in and return the same instance so calls can be chained. equals,
 * hashCode and toString each handle the inherited state first, then pass these two fields to a
 * jaxb2-commons strategy. All three treat a missing adjudication list and an empty one alike, so
 * objects that differ only in that way compare equal and hash the same.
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
 * <p>Java class for ClaimResponse.SubDetail complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.SubDetail", propOrder = {
    "sequenceLinkId",
    "adjudication"
})
public class ClaimResponseSubDetail
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Single optional value. It stays null until set, and the getter returns it as stored.
    protected PositiveInt sequenceLinkId;
    // Stays null until getAdjudication is first called. equals, hashCode and appendFields read the
    // field directly so that comparing or printing never creates the list as a side effect.
    protected java.util.List<ClaimResponseAdjudication2> adjudication;

    public PositiveInt getSequenceLinkId() {
        return sequenceLinkId;
    }

    public void setSequenceLinkId(PositiveInt value) {
        this.sequenceLinkId = value;
    }

    // Returns the live list, creating an empty ArrayList on the first call. With no setter for
    // this list, callers add or remove entries through the returned reference.
    public java.util.List<ClaimResponseAdjudication2> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ClaimResponseAdjudication2>();
        }
        return this.adjudication;
    }

    public ClaimResponseSubDetail withSequenceLinkId(PositiveInt value) {
        setSequenceLinkId(value);
        return this;
    }

    // A null array is ignored, and each element is appended in order. Called with no arguments the
    // loop never runs, so the field stays null. withAdjudication(emptyCollection) creates an empty
    // list instead, yet equals treats both results as the same.
    public ClaimResponseSubDetail withAdjudication(ClaimResponseAdjudication2... values) {
        if (values!= null) {
            for (ClaimResponseAdjudication2 value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise its elements go after any already present, and
    // duplicates are kept.
    public ClaimResponseSubDetail withAdjudication(Collection<ClaimResponseAdjudication2> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    // Delegates to the inherited setId and returns this, so it can be chained with the other with*
    // calls.
    public ClaimResponseSubDetail withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the list returned by the inherited getExtension. A null array adds nothing.
    public ClaimResponseSubDetail withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseSubDetail withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ClaimResponseSubDetail withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseSubDetail withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test returns false for a null argument before the identity shortcut runs.
    // Inherited state is compared before this class's fields, and the first mismatch ends the
    // check.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimResponseSubDetail)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimResponseSubDetail that = ((ClaimResponseSubDetail) object);
        {
            PositiveInt lhsSequenceLinkId;
            lhsSequenceLinkId = this.getSequenceLinkId();
            PositiveInt rhsSequenceLinkId;
            rhsSequenceLinkId = that.getSequenceLinkId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequenceLinkId", lhsSequenceLinkId), LocatorUtils.property(thatLocator, "sequenceLinkId", rhsSequenceLinkId), lhsSequenceLinkId, rhsSequenceLinkId)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseAdjudication2> lhsAdjudication;
            // A null or empty list is passed to the strategy as null. So an instance whose list
            // was never touched equals one whose list was created and left empty.
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            java.util.List<ClaimResponseAdjudication2> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty()))?that.getAdjudication():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy with null locators, so the result depends only on the
    // field values.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash, then folds in sequenceLinkId and adjudication in that order.
    // It uses the same fields and the same null-for-empty rule as equals, which keeps equal
    // objects hashing alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequenceLinkId", theSequenceLinkId), currentHashCode, theSequenceLinkId);
        }
        {
            java.util.List<ClaimResponseAdjudication2> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field output in the strategy's start and end markers and returns the buffer it was
    // given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields first, then sequenceLinkId and adjudication. An empty list prints
    // the same as a missing one.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            strategy.appendField(locator, this, "sequenceLinkId", buffer, theSequenceLinkId);
        }
        {
            java.util.List<ClaimResponseAdjudication2> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        return buffer;
    }

}
