/*
 * Models one added line item as a JAXB bean. Its repeating sequence link ids, note link ids,
 * adjudications and details live in lazily created lists, while the service coding and the fee are
 * single values. Callers fill the lists through the getters or the fluent with-methods, which
 * append and return this, and they set the single values through plain setters. equals, hashCode
 * and toString run through jaxb2-commons strategies. Each starts from the superclass part, then
 * visits the six fields in the same order, and treats a null list and an empty list as the same
 * absent value.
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
 * <p>Java class for ExplanationOfBenefit.AddItem complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExplanationOfBenefit.AddItem", propOrder = {
    "sequenceLinkId",
    "service",
    "fee",
    "noteNumberLinkId",
    "adjudication",
    "detail"
})
public class ExplanationOfBenefitAddItem
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // With FIELD access this list is mapped directly. It stays null until getSequenceLinkId first
    // runs, so code in this class that must not allocate reads the field rather than the getter.
    protected java.util.List<PositiveInt> sequenceLinkId;
    // Single-valued and optional. A null service is passed as null to the equality, hash and text
    // strategies.
    protected Coding service;
    // A single Money value that the setter replaces outright. Nothing here checks its amount or
    // currency.
    protected Money fee;
    protected java.util.List<PositiveInt> noteNumberLinkId;
    // Uses the same lazy-list pattern as the other repeating fields, and its elements keep the
    // order in which they were added.
    protected java.util.List<ExplanationOfBenefitAdjudication3> adjudication;
    protected java.util.List<ExplanationOfBenefitDetail1> detail;

    // Creates the list on the first call and returns the field itself, not a copy. Adding to or
    // clearing the returned list therefore changes this item. No setter exists for this list, so
    // callers change its contents only through this reference.
    public java.util.List<PositiveInt> getSequenceLinkId() {
        if (sequenceLinkId == null) {
            sequenceLinkId = new ArrayList<PositiveInt>();
        }
        return this.sequenceLinkId;
    }

    public Coding getService() {
        return service;
    }

    // Plain assignment. Passing null clears the service.
    public void setService(Coding value) {
        this.service = value;
    }

    public Money getFee() {
        return fee;
    }

    public void setFee(Money value) {
        this.fee = value;
    }

    // Lazily creates the note link id list just as getSequenceLinkId does, and returns the live
    // list.
    public java.util.List<PositiveInt> getNoteNumberLinkId() {
        if (noteNumberLinkId == null) {
            noteNumberLinkId = new ArrayList<PositiveInt>();
        }
        return this.noteNumberLinkId;
    }

    // Calling this getter by itself turns a null field into an empty list. equals and hashCode
    // still treat that empty list as absent, so merely reading the list does not change equality.
    public java.util.List<ExplanationOfBenefitAdjudication3> getAdjudication() {
        if (adjudication == null) {
            adjudication = new ArrayList<ExplanationOfBenefitAdjudication3>();
        }
        return this.adjudication;
    }

    // Returns the live detail list, creating it on first use. Later changes made through that
    // reference are reflected in equals, hashCode and toString.
    public java.util.List<ExplanationOfBenefitDetail1> getDetail() {
        if (detail == null) {
            detail = new ArrayList<ExplanationOfBenefitDetail1>();
        }
        return this.detail;
    }

    // A null array is skipped. Otherwise each id is appended after any already present, so calling
    // with a and then with b leaves [a, b], in call order and with duplicates kept.
    public ExplanationOfBenefitAddItem withSequenceLinkId(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getSequenceLinkId().add(value);
            }
        }
        return this;
    }

    // The bulk counterpart appends the collection in its iteration order. A null collection does
    // nothing.
    public ExplanationOfBenefitAddItem withSequenceLinkId(Collection<PositiveInt> values) {
        if (values!= null) {
            getSequenceLinkId().addAll(values);
        }
        return this;
    }

    // Replaces any existing service rather than adding to it. Passing null clears it.
    public ExplanationOfBenefitAddItem withService(Coding value) {
        setService(value);
        return this;
    }

    public ExplanationOfBenefitAddItem withFee(Money value) {
        setFee(value);
        return this;
    }

    // Appends note link ids the same way withSequenceLinkId does. A null array is ignored.
    public ExplanationOfBenefitAddItem withNoteNumberLinkId(PositiveInt... values) {
        if (values!= null) {
            for (PositiveInt value: values) {
                getNoteNumberLinkId().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitAddItem withNoteNumberLinkId(Collection<PositiveInt> values) {
        if (values!= null) {
            getNoteNumberLinkId().addAll(values);
        }
        return this;
    }

    // Adds to the existing adjudications and never replaces them. To start over, clear
    // getAdjudication() first.
    public ExplanationOfBenefitAddItem withAdjudication(ExplanationOfBenefitAdjudication3... values) {
        if (values!= null) {
            for (ExplanationOfBenefitAdjudication3 value: values) {
                getAdjudication().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitAddItem withAdjudication(Collection<ExplanationOfBenefitAdjudication3> values) {
        if (values!= null) {
            getAdjudication().addAll(values);
        }
        return this;
    }

    // Each element is added to the end of the detail list. Earlier entries are kept.
    public ExplanationOfBenefitAddItem withDetail(ExplanationOfBenefitDetail1... values) {
        if (values!= null) {
            for (ExplanationOfBenefitDetail1 value: values) {
                getDetail().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitAddItem withDetail(Collection<ExplanationOfBenefitDetail1> values) {
        if (values!= null) {
            getDetail().addAll(values);
        }
        return this;
    }

    // Sets the inherited id and returns this typed as ExplanationOfBenefitAddItem, so the chain
    // keeps access to this class's with-methods.
    public ExplanationOfBenefitAddItem withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds to the inherited extension list. A null array is ignored.
    public ExplanationOfBenefitAddItem withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitAddItem withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go into the inherited modifierExtension list, which is separate from the
    // list behind getExtension.
    public ExplanationOfBenefitAddItem withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ExplanationOfBenefitAddItem withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Checks the type, then identity, then the inherited fields. It then compares the six fields
    // in propOrder order and returns false at the first mismatch, so later fields are not examined
    // once one differs.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ExplanationOfBenefitAddItem)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ExplanationOfBenefitAddItem that = ((ExplanationOfBenefitAddItem) object);
        {
            java.util.List<PositiveInt> lhsSequenceLinkId;
            // Reads the field instead of calling the getter, so comparing does not allocate lists,
            // and maps an empty list to null. If this item never touched sequenceLinkId (null) and
            // the other called getSequenceLinkId() but left it empty, both sides become null and
            // count as equal.
            lhsSequenceLinkId = ((this.sequenceLinkId!= null)&&(!this.sequenceLinkId.isEmpty()))?this.getSequenceLinkId():null;
            java.util.List<PositiveInt> rhsSequenceLinkId;
            rhsSequenceLinkId = ((that.sequenceLinkId!= null)&&(!that.sequenceLinkId.isEmpty()))?that.getSequenceLinkId():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequenceLinkId", lhsSequenceLinkId), LocatorUtils.property(thatLocator, "sequenceLinkId", rhsSequenceLinkId), lhsSequenceLinkId, rhsSequenceLinkId)) {
                return false;
            }
        }
        {
            Coding lhsService;
            // Single-valued fields are fetched through their getters and handed to the strategy
            // unchanged, with no empty-to-null mapping.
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
            java.util.List<PositiveInt> lhsNoteNumberLinkId;
            lhsNoteNumberLinkId = ((this.noteNumberLinkId!= null)&&(!this.noteNumberLinkId.isEmpty()))?this.getNoteNumberLinkId():null;
            java.util.List<PositiveInt> rhsNoteNumberLinkId;
            rhsNoteNumberLinkId = ((that.noteNumberLinkId!= null)&&(!that.noteNumberLinkId.isEmpty()))?that.getNoteNumberLinkId():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "noteNumberLinkId", lhsNoteNumberLinkId), LocatorUtils.property(thatLocator, "noteNumberLinkId", rhsNoteNumberLinkId), lhsNoteNumberLinkId, rhsNoteNumberLinkId)) {
                return false;
            }
        }
        {
            java.util.List<ExplanationOfBenefitAdjudication3> lhsAdjudication;
            lhsAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            java.util.List<ExplanationOfBenefitAdjudication3> rhsAdjudication;
            rhsAdjudication = ((that.adjudication!= null)&&(!that.adjudication.isEmpty()))?that.getAdjudication():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "adjudication", lhsAdjudication), LocatorUtils.property(thatLocator, "adjudication", rhsAdjudication), lhsAdjudication, rhsAdjudication)) {
                return false;
            }
        }
        {
            java.util.List<ExplanationOfBenefitDetail1> lhsDetail;
            lhsDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            java.util.List<ExplanationOfBenefitDetail1> rhsDetail;
            rhsDetail = ((that.detail!= null)&&(!that.detail.isEmpty()))?that.getDetail():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "detail", lhsDetail), LocatorUtils.property(thatLocator, "detail", rhsDetail), lhsDetail, rhsDetail)) {
                return false;
            }
        }
        return true;
    }

    // Uses the JAXB singleton strategy with null locators, so only field contents decide the
    // result.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each field into the running hash in the same order that equals checks them. Because it
    // applies the same null-for-empty mapping, items that equals judges equal also hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<PositiveInt> theSequenceLinkId;
            // As in equals, a list that was never created and one that is empty both contribute
            // null here. Dropping this mapping would break the hash contract for such items.
            theSequenceLinkId = ((this.sequenceLinkId!= null)&&(!this.sequenceLinkId.isEmpty()))?this.getSequenceLinkId():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequenceLinkId", theSequenceLinkId), currentHashCode, theSequenceLinkId);
        }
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
            java.util.List<PositiveInt> theNoteNumberLinkId;
            theNoteNumberLinkId = ((this.noteNumberLinkId!= null)&&(!this.noteNumberLinkId.isEmpty()))?this.getNoteNumberLinkId():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "noteNumberLinkId", theNoteNumberLinkId), currentHashCode, theNoteNumberLinkId);
        }
        {
            java.util.List<ExplanationOfBenefitAdjudication3> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "adjudication", theAdjudication), currentHashCode, theAdjudication);
        }
        {
            java.util.List<ExplanationOfBenefitDetail1> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "detail", theDetail), currentHashCode, theDetail);
        }
        return currentHashCode;
    }

    // Delegates to the locator-based form with the shared JAXB strategy.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders into a fresh buffer through append, using the JAXB strategy and no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Puts the strategy's start and end markup around whatever appendFields writes.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first and then the six own fields in propOrder order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<PositiveInt> theSequenceLinkId;
            // An empty list is written as null, so a list that was never created and one that was
            // emptied print the same way.
            theSequenceLinkId = ((this.sequenceLinkId!= null)&&(!this.sequenceLinkId.isEmpty()))?this.getSequenceLinkId():null;
            strategy.appendField(locator, this, "sequenceLinkId", buffer, theSequenceLinkId);
        }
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
            java.util.List<PositiveInt> theNoteNumberLinkId;
            theNoteNumberLinkId = ((this.noteNumberLinkId!= null)&&(!this.noteNumberLinkId.isEmpty()))?this.getNoteNumberLinkId():null;
            strategy.appendField(locator, this, "noteNumberLinkId", buffer, theNoteNumberLinkId);
        }
        {
            java.util.List<ExplanationOfBenefitAdjudication3> theAdjudication;
            theAdjudication = ((this.adjudication!= null)&&(!this.adjudication.isEmpty()))?this.getAdjudication():null;
            strategy.appendField(locator, this, "adjudication", buffer, theAdjudication);
        }
        {
            java.util.List<ExplanationOfBenefitDetail1> theDetail;
            theDetail = ((this.detail!= null)&&(!this.detail.isEmpty()))?this.getDetail():null;
            strategy.appendField(locator, this, "detail", buffer, theDetail);
        }
        return buffer;
    }

}
