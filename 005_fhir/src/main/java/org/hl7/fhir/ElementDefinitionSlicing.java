/*
 * Holds the four values of an XML complex type, which JAXB binds directly to the fields below and
 * writes in the order discriminator, description, ordered, rules. On top of the inherited part, it
 * adds value equality, hashing and a text form through the jaxb2-commons strategies. Callers fill
 * it through plain setters or through with* methods that return the same instance, so calls can be
 * chained. The repeated value has no setter and is changed through the live list its getter
 * returns. equals, hashCode and appendFields each handle the inherited part first and then visit
 * the four fields in one fixed order. All three treat a missing list and an empty list alike, so
 * objects that compare equal also hash and print alike.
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
 * <p>Java class for ElementDefinition.Slicing complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition.Slicing", propOrder = {
    "discriminator",
    "description",
    "ordered",
    "rules"
})
public class ElementDefinitionSlicing
    extends Element
    implements Equals, HashCode, ToString
{

    // Repeated string values that stay null until getDiscriminator first runs, either directly or
    // from a withDiscriminator call that adds something; when comparing, hashing and printing, an
    // empty list counts the same as null.
    protected java.util.List<String> discriminator;
    protected String description;
    // Boxed, so it has three states: null when never set, TRUE or FALSE; getOrdered hands back
    // null rather than a default.
    protected Boolean ordered;
    protected SlicingRules rules;

    // Creates the list on first call and returns the live list itself, so adding or removing
    // through the result changes this object; with no setter, replacing the contents means
    // clearing this list and refilling it.
    public java.util.List<String> getDiscriminator() {
        if (discriminator == null) {
            discriminator = new ArrayList<String>();
        }
        return this.discriminator;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public Boolean getOrdered() {
        return ordered;
    }

    public void setOrdered(Boolean value) {
        this.ordered = value;
    }

    public SlicingRules getRules() {
        return rules;
    }

    public void setRules(SlicingRules value) {
        this.rules = value;
    }

    // Appends in argument order after any values already present and keeps duplicates, so
    // withDiscriminator("a", "b") then withDiscriminator("a") leaves [a, b, a]. A null array is
    // skipped, and a call with no arguments never reaches getDiscriminator, so the list stays
    // null.
    public ElementDefinitionSlicing withDiscriminator(String... values) {
        if (values!= null) {
            for (String value: values) {
                getDiscriminator().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection rather than replacing the list; unlike the varargs form, an
    // empty collection still creates an empty list, which equals, hashCode and toString then treat
    // as if it were null.
    public ElementDefinitionSlicing withDiscriminator(Collection<String> values) {
        if (values!= null) {
            getDiscriminator().addAll(values);
        }
        return this;
    }

    public ElementDefinitionSlicing withDescription(String value) {
        setDescription(value);
        return this;
    }

    public ElementDefinitionSlicing withOrdered(Boolean value) {
        setOrdered(value);
        return this;
    }

    public ElementDefinitionSlicing withRules(SlicingRules value) {
        setRules(value);
        return this;
    }

    // This method and the two withExtension methods wrap the inherited setId and getExtension and
    // return this, so a chain keeps this class's type and can go on to withRules and the rest.
    public ElementDefinitionSlicing withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ElementDefinitionSlicing withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ElementDefinitionSlicing withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Compares in a fixed order and stops at the first difference: type, then identity, then
    // inherited fields through super.equals, then discriminator, description, ordered and rules.
    // Each comparison is given a locator naming its property, so the strategy sees the path to the
    // value it is checking.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so a null argument returns false here before anything else
        // is touched; an instance of a subclass passes this check.
        if (!(object instanceof ElementDefinitionSlicing)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ElementDefinitionSlicing that = ((ElementDefinitionSlicing) object);
        {
            java.util.List<String> lhsDiscriminator;
            // The test reads the field rather than the getter, so comparing never creates a list;
            // null and empty both become null. For example, an object whose getDiscriminator was
            // called once but never filled equals a fresh object that was never touched.
            lhsDiscriminator = ((this.discriminator!= null)&&(!this.discriminator.isEmpty()))?this.getDiscriminator():null;
            java.util.List<String> rhsDiscriminator;
            rhsDiscriminator = ((that.discriminator!= null)&&(!that.discriminator.isEmpty()))?that.getDiscriminator():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "discriminator", lhsDiscriminator), LocatorUtils.property(thatLocator, "discriminator", rhsDiscriminator), lhsDiscriminator, rhsDiscriminator)) {
                return false;
            }
        }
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
            Boolean lhsOrdered;
            lhsOrdered = this.getOrdered();
            Boolean rhsOrdered;
            rhsOrdered = that.getOrdered();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ordered", lhsOrdered), LocatorUtils.property(thatLocator, "ordered", rhsOrdered), lhsOrdered, rhsOrdered)) {
                return false;
            }
        }
        {
            SlicingRules lhsRules;
            lhsRules = this.getRules();
            SlicingRules rhsRules;
            rhsRules = that.getRules();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rules", lhsRules), LocatorUtils.property(thatLocator, "rules", rhsRules), lhsRules, rhsRules)) {
                return false;
            }
        }
        return true;
    }

    // Runs the locator-based equals with the shared JAXB strategy, passing null locators, so
    // property paths start at this object.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and feeds each field through the strategy together with the
    // running value, in the same order as equals; reordering these blocks changes every hash. The
    // empty-list-as-null step has to match the one in equals so that equal objects hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<String> theDiscriminator;
            theDiscriminator = ((this.discriminator!= null)&&(!this.discriminator.isEmpty()))?this.getDiscriminator():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "discriminator", theDiscriminator), currentHashCode, theDiscriminator);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription);
        }
        {
            Boolean theOrdered;
            theOrdered = this.getOrdered();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ordered", theOrdered), currentHashCode, theOrdered);
        }
        {
            SlicingRules theRules;
            theRules = this.getRules();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rules", theRules), currentHashCode, theRules);
        }
        return currentHashCode;
    }

    // Uses the shared JAXB strategy with a null locator, mirroring equals(Object) so both rest on
    // the same field rules.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text into a fresh buffer with the shared JAXB strategy; append does the work.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field output in the strategy's start and end markers and returns the buffer it was
    // given, so a caller building a larger text can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields first, then the four own fields in declaration order; an empty
    // discriminator list is printed as null, the same as one never created.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<String> theDiscriminator;
            theDiscriminator = ((this.discriminator!= null)&&(!this.discriminator.isEmpty()))?this.getDiscriminator():null;
            strategy.appendField(locator, this, "discriminator", buffer, theDiscriminator);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            Boolean theOrdered;
            theOrdered = this.getOrdered();
            strategy.appendField(locator, this, "ordered", buffer, theOrdered);
        }
        {
            SlicingRules theRules;
            theRules = this.getRules();
            strategy.appendField(locator, this, "rules", buffer, theRules);
        }
        return buffer;
    }

}
