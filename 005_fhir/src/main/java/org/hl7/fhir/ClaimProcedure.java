/*
 * Lists one numbered procedure on a claim: a sequence number, a date-time, and the procedure given
 * as a Coding or as a Reference, all optional and null until set. procedureCoding and
 * procedureReference are separate fields, and nothing here makes them exclusive, so either, both
 * or neither may hold a value. Setters and chaining with* methods fill the fields, and the
 * extension helpers add to lists kept by the BackboneElement base. equals, hashCode and
 * appendFields handle the base class first and then sequence, date, procedureCoding and
 * procedureReference in that order, so a change to the fields must reach all three methods and
 * propOrder.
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
 * <p>Java class for Claim.Procedure complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Procedure", propOrder = {
    "sequence",
    "date",
    "procedureCoding",
    "procedureReference"
})
public class ClaimProcedure
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Field access makes JAXB read and write these fields directly, in the order propOrder gives,
    // so each name must stay equal to its propOrder entry.
    protected PositiveInt sequence;
    // Unlike the other claim parts, the date here is a DateTime, not this package's Date type.
    protected DateTime date;
    protected Coding procedureCoding;
    protected Reference procedureReference;

    public PositiveInt getSequence() {
        return sequence;
    }

    public void setSequence(PositiveInt value) {
        // Stores the passed reference itself; no copy or range check is made, and null unsets the
        // field.
        this.sequence = value;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime value) {
        // Plain assignment; a null argument clears the date.
        this.date = value;
    }

    public Coding getProcedureCoding() {
        return procedureCoding;
    }

    public void setProcedureCoding(Coding value) {
        // Setting the coding leaves procedureReference as it was, and the reverse holds for
        // setProcedureReference.
        this.procedureCoding = value;
    }

    public Reference getProcedureReference() {
        return procedureReference;
    }

    public void setProcedureReference(Reference value) {
        this.procedureReference = value;
    }

    // Returns this so a procedure can be built in one expression, for example
    // withSequence(n).withDate(d).withProcedureCoding(c).
    public ClaimProcedure withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ClaimProcedure withDate(DateTime value) {
        setDate(value);
        return this;
    }

    public ClaimProcedure withProcedureCoding(Coding value) {
        setProcedureCoding(value);
        return this;
    }

    // Like the other with* methods, this sets one field and returns the same instance rather than
    // a copy.
    public ClaimProcedure withProcedureReference(Reference value) {
        setProcedureReference(value);
        return this;
    }

    // Gives the inherited setId a chaining form that returns ClaimProcedure.
    public ClaimProcedure withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise each element is added in argument order to the inherited
    // extension list, and null or repeated elements are kept.
    public ClaimProcedure withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise addAll appends its elements in iteration order.
    public ClaimProcedure withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Adds to the inherited modifier-extension list, which is kept apart from the one used by
    // withExtension.
    public ClaimProcedure withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimProcedure withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test runs before identity, so null or any unrelated type returns false
    // without reading fields. After the base class check, the four fields are compared in
    // propOrder order, and the first difference ends the method with false. Two procedures with
    // equal sequence and date, one coded and one referenced, fail in the procedureCoding block,
    // where one side is null.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimProcedure)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited id and extensions are compared before any procedure field.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimProcedure that = ((ClaimProcedure) object);
        {
            PositiveInt lhsSequence;
            lhsSequence = this.getSequence();
            PositiveInt rhsSequence;
            rhsSequence = that.getSequence();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequence", lhsSequence), LocatorUtils.property(thatLocator, "sequence", rhsSequence), lhsSequence, rhsSequence)) {
                return false;
            }
        }
        {
            DateTime lhsDate;
            lhsDate = this.getDate();
            DateTime rhsDate;
            rhsDate = that.getDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "date", lhsDate), LocatorUtils.property(thatLocator, "date", rhsDate), lhsDate, rhsDate)) {
                return false;
            }
        }
        {
            Coding lhsProcedureCoding;
            lhsProcedureCoding = this.getProcedureCoding();
            Coding rhsProcedureCoding;
            rhsProcedureCoding = that.getProcedureCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "procedureCoding", lhsProcedureCoding), LocatorUtils.property(thatLocator, "procedureCoding", rhsProcedureCoding), lhsProcedureCoding, rhsProcedureCoding)) {
                return false;
            }
        }
        {
            Reference lhsProcedureReference;
            lhsProcedureReference = this.getProcedureReference();
            Reference rhsProcedureReference;
            rhsProcedureReference = that.getProcedureReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "procedureReference", lhsProcedureReference), LocatorUtils.property(thatLocator, "procedureReference", rhsProcedureReference), lhsProcedureReference, rhsProcedureReference)) {
                return false;
            }
        }
        return true;
    }

    // Ordinary equality: null locators and the shared JAXB equals strategy.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the base hash and folds in sequence, date, procedureCoding and
    // procedureReference in turn. These are exactly the fields equals compares, so equal
    // procedures always produce equal hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequence", theSequence), currentHashCode, theSequence);
        }
        {
            DateTime theDate;
            theDate = this.getDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "date", theDate), currentHashCode, theDate);
        }
        {
            Coding theProcedureCoding;
            theProcedureCoding = this.getProcedureCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "procedureCoding", theProcedureCoding), currentHashCode, theProcedureCoding);
        }
        {
            Reference theProcedureReference;
            theProcedureReference = this.getProcedureReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "procedureReference", theProcedureReference), currentHashCode, theProcedureReference);
        }
        return currentHashCode;
    }

    // Calls the locator form with no locator and the default JAXB hash strategy.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Fills a fresh buffer through append using the default JAXB string strategy and returns its
    // contents.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening, then the fields, then the closing, and the caller's buffer
    // is returned so enclosing objects can keep adding to it.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed before the procedure fields, in the same order equals and
        // hashCode use.
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            strategy.appendField(locator, this, "sequence", buffer, theSequence);
        }
        {
            DateTime theDate;
            theDate = this.getDate();
            strategy.appendField(locator, this, "date", buffer, theDate);
        }
        {
            Coding theProcedureCoding;
            theProcedureCoding = this.getProcedureCoding();
            strategy.appendField(locator, this, "procedureCoding", buffer, theProcedureCoding);
        }
        {
            Reference theProcedureReference;
            theProcedureReference = this.getProcedureReference();
            strategy.appendField(locator, this, "procedureReference", buffer, theProcedureReference);
        }
        // Returning the buffer lets a subclass call this through super and go on appending its own
        // fields.
        return buffer;
    }

}
