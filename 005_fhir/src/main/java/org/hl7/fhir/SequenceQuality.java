/*
 * Holds four optional values, integer start and end, a Quantity score and a method, written as
 * child elements in that order after the inherited BackboneElement content. Setters and with
 * methods store their arguments unchecked, so nulls and any start–end combination are kept as
 * given. Equality, hashing and text output use jaxb2_commons strategies. Each strategy method
 * processes the superclass first and then the four fields in declaration order, so the field lists
 * in equals, hashCode and appendFields must stay in step.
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
 * <p>Java class for Sequence.Quality complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sequence.Quality", propOrder = {
    "start",
    "end",
    "score",
    "method"
})
public class SequenceQuality
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // With field access and no annotations, these fields are bound as child elements in the
    // propOrder sequence start, end, score, method; null fields are omitted when marshalled.
    protected Integer start;
    protected Integer end;
    // score holds a nested Quantity object rather than a simple value, so comparing, hashing and
    // printing it goes through that object's own handling via the strategy.
    protected Quantity score;
    protected String method;

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer value) {
        this.start = value;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer value) {
        this.end = value;
    }

    public Quantity getScore() {
        return score;
    }

    public void setScore(Quantity value) {
        this.score = value;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    // Sets start and returns this object, so calls can be chained, for example
    // withStart(10).withEnd(20).withScore(q).
    public SequenceQuality withStart(Integer value) {
        setStart(value);
        return this;
    }

    // Sets end and returns this; no ordering against start is enforced.
    public SequenceQuality withEnd(Integer value) {
        setEnd(value);
        return this;
    }

    // Stores the given Quantity reference as it is and returns this for chaining.
    public SequenceQuality withScore(Quantity value) {
        setScore(value);
        return this;
    }

    // Sets method and returns the same instance.
    public SequenceQuality withMethod(String value) {
        setMethod(value);
        return this;
    }

    // Routes to the inherited setId and returns this.
    public SequenceQuality withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise each extension is added in order to getExtension's list,
    // after any already present.
    public SequenceQuality withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection with addAll, or does nothing for a null collection.
    public SequenceQuality withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same shape as withExtension but fills the list from getModifierExtension.
    public SequenceQuality withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection variant for modifier extensions; a null argument leaves the list untouched.
    public SequenceQuality withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Non-matching types and null return false before the identity shortcut. After the superclass
    // check, the fields are compared in the order start, end, score, method, and the method stops
    // at the first mismatch.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SequenceQuality)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SequenceQuality that = ((SequenceQuality) object);
        {
            Integer lhsStart;
            lhsStart = this.getStart();
            Integer rhsStart;
            rhsStart = that.getStart();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "start", lhsStart), LocatorUtils.property(thatLocator, "start", rhsStart), lhsStart, rhsStart)) {
                return false;
            }
        }
        {
            Integer lhsEnd;
            lhsEnd = this.getEnd();
            Integer rhsEnd;
            rhsEnd = that.getEnd();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "end", lhsEnd), LocatorUtils.property(thatLocator, "end", rhsEnd), lhsEnd, rhsEnd)) {
                return false;
            }
        }
        {
            Quantity lhsScore;
            lhsScore = this.getScore();
            Quantity rhsScore;
            rhsScore = that.getScore();
            // The nested Quantity objects are compared through the strategy with locators named
            // "score". The Quantity instances themselves are not compared by reference, unless the
            // strategy chooses to do so.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "score", lhsScore), LocatorUtils.property(thatLocator, "score", rhsScore), lhsScore, rhsScore)) {
                return false;
            }
        }
        {
            String lhsMethod;
            lhsMethod = this.getMethod();
            String rhsMethod;
            rhsMethod = that.getMethod();
            // Example: if start, end and score all match but the method values differ, this is the
            // only block that returns false. If they match, control reaches the final return true.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "method", lhsMethod), LocatorUtils.property(thatLocator, "method", rhsMethod), lhsMethod, rhsMethod)) {
                return false;
            }
        }
        return true;
    }

    // Plain equality using JAXBEqualsStrategy and null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and feeds start, end, score and method to the strategy in
    // turn. Each step receives the running value, so the result reflects every field and their
    // order. The field set matches equals.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Integer theStart;
            theStart = this.getStart();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "start", theStart), currentHashCode, theStart);
        }
        {
            Integer theEnd;
            theEnd = this.getEnd();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "end", theEnd), currentHashCode, theEnd);
        }
        {
            Quantity theScore;
            theScore = this.getScore();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "score", theScore), currentHashCode, theScore);
        }
        {
            String theMethod;
            theMethod = this.getMethod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "method", theMethod), currentHashCode, theMethod);
        }
        return currentHashCode;
    }

    // Default-strategy hashCode, consistent with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Produces text by appending into a new StringBuilder with the JAXB string strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field output with the strategy's start and end markers inside the caller's
    // buffer, then returns that buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written first, then start, end, score and method, in the same order as
    // equals and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Integer theStart;
            theStart = this.getStart();
            strategy.appendField(locator, this, "start", buffer, theStart);
        }
        {
            Integer theEnd;
            theEnd = this.getEnd();
            strategy.appendField(locator, this, "end", buffer, theEnd);
        }
        {
            Quantity theScore;
            theScore = this.getScore();
            strategy.appendField(locator, this, "score", buffer, theScore);
        }
        {
            String theMethod;
            theMethod = this.getMethod();
            strategy.appendField(locator, this, "method", buffer, theMethod);
        }
        return buffer;
    }

}
