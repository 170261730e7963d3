/*
 * Holds one constraint of an element definition as a JAXB-bound object: a key, requirements, a
 * severity, human-readable text, an expression and an xpath. Its fields are bound directly, in
 * that order. Fluent with-methods set a single value and return the same instance for chaining.
 * Equality, hashing and text output each handle the inherited Element state first and then the six
 * fields in declaration order through a pluggable strategy. The argument-free forms fill in the
 * shared JAXB strategy singletons and null locators.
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
 * <p>Java class for ElementDefinition.Constraint complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition.Constraint", propOrder = {
    "key",
    "requirements",
    "severity",
    "human",
    "expression",
    "xpath"
})
public class ElementDefinitionConstraint
    extends Element
    implements Equals, HashCode, ToString
{

    // Typed as Id rather than String; it is compared, hashed and printed through the strategy like
    // every other field.
    protected Id key;
    protected String requirements;
    protected ConstraintSeverity severity;
    protected String human;
    // Together with xpath, this is stored only as text: nothing in this class parses, checks or
    // evaluates it, so the two may disagree or both be null.
    protected String expression;
    protected String xpath;

    public Id getKey() {
        return key;
    }

    public void setKey(Id value) {
        this.key = value;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String value) {
        this.requirements = value;
    }

    public ConstraintSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(ConstraintSeverity value) {
        this.severity = value;
    }

    public String getHuman() {
        return human;
    }

    public void setHuman(String value) {
        this.human = value;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String value) {
        this.expression = value;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String value) {
        this.xpath = value;
    }

    // Example: new ElementDefinitionConstraint().withKey(k).withSeverity(s).withHuman("h") fills
    // three fields on one object, leaves requirements, expression and xpath null, and returns that
    // object.
    public ElementDefinitionConstraint withKey(Id value) {
        setKey(value);
        return this;
    }

    public ElementDefinitionConstraint withRequirements(String value) {
        setRequirements(value);
        return this;
    }

    public ElementDefinitionConstraint withSeverity(ConstraintSeverity value) {
        setSeverity(value);
        return this;
    }

    public ElementDefinitionConstraint withHuman(String value) {
        setHuman(value);
        return this;
    }

    public ElementDefinitionConstraint withExpression(String value) {
        setExpression(value);
        return this;
    }

    public ElementDefinitionConstraint withXpath(String value) {
        setXpath(value);
        return this;
    }

    // Sets the inherited id and returns the instance typed as ElementDefinitionConstraint, so the
    // chain can go on to constraint-specific setters.
    public ElementDefinitionConstraint withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends the given extensions after any already present instead of replacing them. A null
    // array adds nothing, but a null element inside the array is added as is.
    public ElementDefinitionConstraint withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Applies the same appending rule to a collection, and ignores a null collection.
    public ElementDefinitionConstraint withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The type test comes first, so null or another type returns false before the cast. Identity
    // returns true at once. Otherwise the inherited state is compared, then key, requirements,
    // severity, human, expression and xpath, stopping at the first field that differs. Example:
    // two constraints that match on everything except xpath pass the first five checks and return
    // false only at the last one.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ElementDefinitionConstraint)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ElementDefinitionConstraint that = ((ElementDefinitionConstraint) object);
        {
            Id lhsKey;
            lhsKey = this.getKey();
            Id rhsKey;
            rhsKey = that.getKey();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "key", lhsKey), LocatorUtils.property(thatLocator, "key", rhsKey), lhsKey, rhsKey)) {
                return false;
            }
        }
        {
            String lhsRequirements;
            lhsRequirements = this.getRequirements();
            String rhsRequirements;
            rhsRequirements = that.getRequirements();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requirements", lhsRequirements), LocatorUtils.property(thatLocator, "requirements", rhsRequirements), lhsRequirements, rhsRequirements)) {
                return false;
            }
        }
        {
            ConstraintSeverity lhsSeverity;
            lhsSeverity = this.getSeverity();
            ConstraintSeverity rhsSeverity;
            rhsSeverity = that.getSeverity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "severity", lhsSeverity), LocatorUtils.property(thatLocator, "severity", rhsSeverity), lhsSeverity, rhsSeverity)) {
                return false;
            }
        }
        {
            String lhsHuman;
            lhsHuman = this.getHuman();
            String rhsHuman;
            rhsHuman = that.getHuman();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "human", lhsHuman), LocatorUtils.property(thatLocator, "human", rhsHuman), lhsHuman, rhsHuman)) {
                return false;
            }
        }
        {
            String lhsExpression;
            lhsExpression = this.getExpression();
            String rhsExpression;
            rhsExpression = that.getExpression();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "expression", lhsExpression), LocatorUtils.property(thatLocator, "expression", rhsExpression), lhsExpression, rhsExpression)) {
                return false;
            }
        }
        {
            String lhsXpath;
            lhsXpath = this.getXpath();
            String rhsXpath;
            rhsXpath = that.getXpath();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "xpath", lhsXpath), LocatorUtils.property(thatLocator, "xpath", rhsXpath), lhsXpath, rhsXpath)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared JAXBEqualsStrategy and null locators, which is what collections and maps
    // rely on when they compare constraints.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds the value with the parent's hash and then folds in each field in the order used by
    // equals. Any field that equals compares must also be folded in here, or two equal constraints
    // could land in different hash buckets.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Id theKey;
            theKey = this.getKey();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "key", theKey), currentHashCode, theKey);
        }
        {
            String theRequirements;
            theRequirements = this.getRequirements();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requirements", theRequirements), currentHashCode, theRequirements);
        }
        {
            ConstraintSeverity theSeverity;
            theSeverity = this.getSeverity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "severity", theSeverity), currentHashCode, theSeverity);
        }
        {
            String theHuman;
            theHuman = this.getHuman();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "human", theHuman), currentHashCode, theHuman);
        }
        {
            String theExpression;
            theExpression = this.getExpression();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "expression", theExpression), currentHashCode, theExpression);
        }
        {
            String theXpath;
            theXpath = this.getXpath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "xpath", theXpath), currentHashCode, theXpath);
        }
        return currentHashCode;
    }

    // Delegates with a null locator and the shared JAXBHashCodeStrategy, so repeated calls on an
    // unchanged object give the same value.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds a new buffer on every call, so the result reflects the field values at the moment of
    // the call.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start marker, the fields and the end marker are written in this order, so the strategy
    // can wrap this object's fields in a single enclosing unit.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The parent's contribution is written first, and the six constraint fields follow it in
        // declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            Id theKey;
            theKey = this.getKey();
            strategy.appendField(locator, this, "key", buffer, theKey);
        }
        {
            String theRequirements;
            theRequirements = this.getRequirements();
            strategy.appendField(locator, this, "requirements", buffer, theRequirements);
        }
        {
            ConstraintSeverity theSeverity;
            theSeverity = this.getSeverity();
            strategy.appendField(locator, this, "severity", buffer, theSeverity);
        }
        {
            String theHuman;
            theHuman = this.getHuman();
            strategy.appendField(locator, this, "human", buffer, theHuman);
        }
        {
            String theExpression;
            theExpression = this.getExpression();
            strategy.appendField(locator, this, "expression", buffer, theExpression);
        }
        {
            String theXpath;
            theXpath = this.getXpath();
            strategy.appendField(locator, this, "xpath", buffer, theXpath);
        }
        return buffer;
    }

}
