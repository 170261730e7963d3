/*
 * A JAXB-bound data holder with one positive-integer link id and three lazily created lists, plus
 * the id and extension lists inherited from BackboneElement. The lists hold note numbers,
 * adjudication entries and detail entries. Each list getter creates its backing list on first use,
 * and the with* methods append through those getters and return the same instance for chaining.
 * equals, hashCode and toString delegate to BackboneElement first. They then handle the four
 * fields in propOrder, mapping an unset or empty list to null so that the two states are
 * indistinguishable.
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
 * <p>Java class for ClaimResponse.Item complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.Item", propOrder = {
    "sequenceLinkId",
    "noteNumber",
    "adjudication",
    "detail"
})
public class ClaimResponseItem
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Single link id; null until set and stored by reference.
    protected PositiveInt sequenceLinkId;
    // All three lists stay null until their getter is first called. The comparison, hashing and
    // printing code treats that null the same as an empty list.
    protected java.util.List<PositiveInt> noteNumber;
    protected java.util.List<ClaimResponseAdjudication> adjudication;
    // Holds ClaimResponseDetail entries, a different type from ClaimResponseDetail1.
    protected java.util.List<ClaimResponseDetail> detail;

    public PositiveInt getSequenceLinkId() {
        return sequenceLinkId;
    }

    public void setSequenceLinkId(PositiveInt value) {
        this.sequenceLinkId = value;
    }

    // Returns the live note-number list, creating it on the first call. No setter exists, so
    // callers change the contents through this list.
    public java.util.List<PositiveInt> getNoteNumber() {
        if (noteNumber == null) {
            noteNumber = new ArrayList<PositiveInt>();
        }
        return this.noteNumber;
    }

    // Lazily creates and returns the live adjudication list, following the same pattern as
    // getNoteNumber.
    public java.util.List<ClaimResponseAdjudication> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ClaimResponseAdjudication>();
        }
        return this.adjudication;
    }

    // Lazily creates and returns the live detail list, following the same pattern.
    public java.util.List<ClaimResponseDetail> getDetail() {
        if (detail == null) {
            detail = new ArrayList<ClaimResponseDetail>();
        }
        return this.detail;
    }

    public ClaimResponseItem withSequenceLinkId(PositiveInt value) {
        setSequenceLinkId(value);
        return this;
    }

    // Appends rather than replaces: withNoteNumber(a) followed by withNoteNumber(b) gives [a, b].
    // A null array is ignored, but null elements in a non-null array are added.
    public ClaimResponseItem withNoteNumber(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getNoteNumber().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped. An empty one still creates the backing list, which equality
    // ignores because empty counts as unset.
    public ClaimResponseItem withNoteNumber(Collection<PositiveInt> values) {
        if (values!= null) {
            getNoteNumber().addAll(values);
        }
        return this;
    }

    // Uses the same append rules as withNoteNumber, applied to the adjudication list.
    public ClaimResponseItem withAdjudication(ClaimResponseAdjudication... values) {
        if (values!= null) {
            for (ClaimResponseAdjudication value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    public ClaimResponseItem withAdjudication(Collection<ClaimResponseAdjudication> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    // Uses the same append rules again, applied to the detail list.
    public ClaimResponseItem withDetail(ClaimResponseDetail... values) {
        if (values!= null) {
            for (ClaimResponseDetail value: values) {
                getDetail().add(value);
            }
        }
        return this;
    }

    public ClaimResponseItem withDetail(Collection<ClaimResponseDetail> values) {
        if (values!= null) {
            getDetail().addAll(values);
        }
        return this;
    }

    // Sets the inherited id and returns this for chaining.
    public ClaimResponseItem withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list, with the same null handling as the list methods
    // above.
    public ClaimResponseItem withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseItem withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Appends to the separate inherited modifier-extension list.
    public ClaimResponseItem withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseItem withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Rejects null and other types before the identity shortcut, then compares inherited state
    // through super. It then compares sequenceLinkId, noteNumber, adjudication and detail in that
    // order, returning at the first difference. Each list is read from the raw field so that a
    // comparison never allocates a list.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimResponseItem)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimResponseItem that = ((ClaimResponseItem) object);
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
            java.util.List<PositiveInt> lhsNoteNumber;
            // An unset list and an empty one both become null here. For example, an item built
            // with new ClaimResponseItem() equals one on which only getNoteNumber() was called.
            // Both sides reach the strategy as null.
            lhsNoteNumber = ((this.noteNumber!= null)&&(!this.noteNumber.isEmpty()))?this.getNoteNumber():null;
            java.util.List<PositiveInt> rhsNoteNumber;
            rhsNoteNumber = ((that.noteNumber!= null)&&(!that.noteNumber.isEmpty()))?that.getNoteNumber():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "noteNumber", lhsNoteNumber), LocatorUtils.property(thatLocator, "noteNumber", rhsNoteNumber), lhsNoteNumber, rhsNoteNumber)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseAdjudication> lhsAdjudication;
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            java.util.List<ClaimResponseAdjudication> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty()))?that.getAdjudication():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        {
            java.util.List<ClaimResponseDetail> lhsDetail;
            // The detail entries are compared through the strategy, so equality also depends on
            // how ClaimResponseDetail implements equality.
            lhsDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            java.util.List<ClaimResponseDetail> rhsDetail;
            rhsDetail = ((that.detail!= null)&&(!that.detail.isEmpty()))?that.getDetail():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "detail", lhsDetail), LocatorUtils.property(thatLocator, "detail", rhsDetail), lhsDetail, rhsDetail)) {
                return false;
            }
        }
        return true;
    }

    // Plain equals uses the shared JAXB equals strategy with null locators. It must cover the same
    // fields as hashCode().
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds the hash with the inherited value, then folds in the link id and the three lists in
    // the same order equals uses. Each strategy call takes the previous value, so the order fixes
    // the result.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequenceLinkId", theSequenceLinkId), currentHashCode, theSequenceLinkId);
        }
        {
            java.util.List<PositiveInt> theNoteNumber;
            // Uses the same null-for-empty mapping as equals. Without it, an instance with an
            // empty list would equal an unset one yet could hash differently.
            theNoteNumber = ((this.noteNumber!= null)&&(!this.noteNumber.isEmpty()))?this.getNoteNumber():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "noteNumber", theNoteNumber), currentHashCode, theNoteNumber);
        }
        {
            java.util.List<ClaimResponseAdjudication> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        {
            java.util.List<ClaimResponseDetail> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "detail", theDetail), currentHashCode, theDetail);
        }
        return currentHashCode;
    }

    // Plain hashCode uses the shared JAXB hash strategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text by running append into a fresh buffer with the JAXB toString strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields between the strategy's start and end markers and returns the buffer, so
    // nested objects can write into the same one.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are printed first, then the four own fields in propOrder. Empty lists print
    // as null, the same as lists that were never created.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            strategy.appendField(locator, this, "sequenceLinkId", buffer, theSequenceLinkId);
        }
        {
            java.util.List<PositiveInt> theNoteNumber;
            theNoteNumber = ((this.noteNumber!= null)&&(!this.noteNumber.isEmpty()))?this.getNoteNumber():null;
            strategy.appendField(locator, this, "noteNumber", buffer, theNoteNumber);
        }
        {
            java.util.List<ClaimResponseAdjudication> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        {
            java.util.List<ClaimResponseDetail> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            strategy.appendField(locator, this, "detail", buffer, theDetail);
        }
        return buffer;
    }

}
