/*
 * Holds one value of an XML complex type with a single code, two repeated lists (profile and
 * aggregation) and a versioning value, bound by JAXB straight to its fields in that element order.
 * Single values go through setters or chaining with* methods. The two lists are created lazily by
 * their getters and filled through the live list or the with* helpers, which only ever append.
 * equals, hashCode and appendFields share one pattern: first the inherited part, then code,
 * profile, aggregation and versioning. Any null-or-empty list is folded to null in all three, so
 * an untouched list and an emptied one are indistinguishable.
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
 * <p>Java class for ElementDefinition.Type complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition.Type", propOrder = {
    "code",
    "profile",
    "aggregation",
    "versioning"
})
public class ElementDefinitionType
    extends Element
    implements Equals, HashCode, ToString
{

    // Single value, null until set; it is the first own field that equals and hashCode look at.
    protected Code code;
    // Both lists start null and are created by their getters on first use; they are normalized
    // separately, so one can be empty while the other holds values.
    protected java.util.List<Uri> profile;
    protected java.util.List<AggregationMode> aggregation;
    protected ReferenceVersionRules versioning;

    public Code getCode() {
        return code;
    }

    public void setCode(Code value) {
        this.code = value;
    }

    // Returns the live list, created on first call; there is no setProfile, so code that needs to
    // replace the values must clear and refill this list.
    public java.util.List<Uri> getProfile() {
        if (profile == null) {
            profile = new ArrayList<Uri>();
        }
        return this.profile;
    }

    // Same lazy pattern as getProfile: repeated calls return the same list instance until the
    // field is reassigned.
    public java.util.List<AggregationMode> getAggregation() {
        if (aggregation == null) {
            aggregation = new ArrayList<AggregationMode>();
        }
        return this.aggregation;
    }

    public ReferenceVersionRules getVersioning() {
        return versioning;
    }

    public void setVersioning(ReferenceVersionRules value) {
        this.versioning = value;
    }

    public ElementDefinitionType withCode(Code value) {
        setCode(value);
        return this;
    }

    // Adds each array element after the existing ones, nulls included, since ArrayList accepts
    // them; a null array changes nothing and leaves the list uncreated.
    public ElementDefinitionType withProfile(Uri... values) {
        if (values!= null) {
            for (Uri value: values) {
                getProfile().add(value);
            }
        }
        return this;
    }

    // Appends rather than replaces: with profile [p1] already present, withProfile(List.of(p2,
    // p1)) gives [p1, p2, p1]. An empty collection still creates the list.
    public ElementDefinitionType withProfile(Collection<Uri> values) {
        if (values!= null) {
            getProfile().addAll(values);
        }
        return this;
    }

    // Works the same way as withProfile on the aggregation list; duplicate modes are kept, so
    // withAggregation(m) called twice stores m twice.
    public ElementDefinitionType withAggregation(AggregationMode... values) {
        if (values!= null) {
            for (AggregationMode value: values) {
                getAggregation().add(value);
            }
        }
        return this;
    }

    // addAll keeps the iteration order of the given collection; a null collection is ignored and
    // the list is left as it was.
    public ElementDefinitionType withAggregation(Collection<AggregationMode> values) {
        if (values!= null) {
            getAggregation().addAll(values);
        }
        return this;
    }

    public ElementDefinitionType withVersioning(ReferenceVersionRules value) {
        setVersioning(value);
        return this;
    }

    // Wraps the inherited setId, and the two withExtension methods wrap the inherited
    // getExtension, returning this so a chain stays typed as ElementDefinitionType.
    public ElementDefinitionType withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ElementDefinitionType withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ElementDefinitionType withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Checks in order, stopping at the first mismatch: type, identity, inherited fields, then
    // code, profile, aggregation and versioning. Each property is passed to the strategy with a
    // locator carrying its name.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails instanceof and returns false; a subclass instance passes.
        if (!(object instanceof ElementDefinitionType)) {
            return false;
        }
        // Identity is checked only after the type test, so comparing an object with itself skips
        // every field comparison.
        if (this == object) {
            return true;
        }
        // Inherited fields must match before any field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ElementDefinitionType that = ((ElementDefinitionType) object);
        {
            Code lhsCode;
            lhsCode = this.getCode();
            Code rhsCode;
            rhsCode = that.getCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        {
            java.util.List<Uri> lhsProfile;
            // The field is read directly, so no list is created during comparison; a null or empty
            // profile on either side becomes null. For example, profile [] on one object and null
            // on the other compare equal here.
            lhsProfile = ((this.profile!= null)&&(!this.profile.isEmpty()))?this.getProfile():null;
            java.util.List<Uri> rhsProfile;
            rhsProfile = ((that.profile!= null)&&(!that.profile.isEmpty()))?that.getProfile():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "profile", lhsProfile), LocatorUtils.property(thatLocator, "profile", rhsProfile), lhsProfile, rhsProfile)) {
                return false;
            }
        }
        {
            java.util.List<AggregationMode> lhsAggregation;
            // Applies the same null-or-empty folding to aggregation; element order matters in the
            // list comparison, so [a, b] and [b, a] do not count as a match here.
            lhsAggregation = ((this.aggregation!= null)&&(!this.aggregation.isEmpty()))?this.getAggregation():null;
            java.util.List<AggregationMode> rhsAggregation;
            rhsAggregation = ((that.aggregation!= null)&&(!that.aggregation.isEmpty()))?that.getAggregation():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "aggregation", lhsAggregation), LocatorUtils.property(thatLocator, "aggregation", rhsAggregation), lhsAggregation, rhsAggregation)) {
                return false;
            }
        }
        {
            ReferenceVersionRules lhsVersioning;
            lhsVersioning = this.getVersioning();
            ReferenceVersionRules rhsVersioning;
            rhsVersioning = that.getVersioning();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "versioning", lhsVersioning), LocatorUtils.property(thatLocator, "versioning", rhsVersioning), lhsVersioning, rhsVersioning)) {
                return false;
            }
        }
        return true;
    }

    // Delegates to the locator form with JAXBEqualsStrategy and null root locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Threads currentHashCode through each field in the same order as equals, starting from the
    // inherited hash; changing the order or the list folding would break agreement between equal
    // objects and their hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Code theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        {
            java.util.List<Uri> theProfile;
            // Empty lists hash as null so that they hash the same as lists never created, matching
            // equals.
            theProfile = ((this.profile!= null)&&(!this.profile.isEmpty()))?this.getProfile():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "profile", theProfile), currentHashCode, theProfile);
        }
        {
            java.util.List<AggregationMode> theAggregation;
            theAggregation = ((this.aggregation!= null)&&(!this.aggregation.isEmpty()))?this.getAggregation():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "aggregation", theAggregation), currentHashCode, theAggregation);
        }
        {
            ReferenceVersionRules theVersioning;
            theVersioning = this.getVersioning();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "versioning", theVersioning), currentHashCode, theVersioning);
        }
        return currentHashCode;
    }

    // Uses the shared JAXB hash strategy with a null locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Returns the text that append builds into a new buffer using the shared JAXB strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Puts the strategy's start and end markers around the fields and returns the same buffer for
    // further appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written before the four own fields; empty lists appear as null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Code theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        {
            java.util.List<Uri> theProfile;
            theProfile = ((this.profile!= null)&&(!this.profile.isEmpty()))?this.getProfile():null;
            strategy.appendField(locator, this, "profile", buffer, theProfile);
        }
        {
            java.util.List<AggregationMode> theAggregation;
            theAggregation = ((this.aggregation!= null)&&(!this.aggregation.isEmpty()))?this.getAggregation():null;
            strategy.appendField(locator, this, "aggregation", buffer, theAggregation);
        }
        {
            ReferenceVersionRules theVersioning;
            theVersioning = this.getVersioning();
            strategy.appendField(locator, this, "versioning", buffer, theVersioning);
        }
        return buffer;
    }

}
