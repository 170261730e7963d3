/*
 * Holds the path, min and max of an element definition's base as a JAXB-bound object. Because
 * field access is chosen, the fields are read and written directly, in the order path, min, max.
 * Fluent with-methods set a value and return the same instance, so calls can be chained. Equality,
 * hashing and text output each start from the inherited Element state and then visit path, min and
 * max in that order through a pluggable strategy. The no-argument forms supply the shared JAXB
 * strategy instances and null locators.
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
 * <p>Java class for ElementDefinition.Base complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition.Base", propOrder = {
    "path",
    "min",
    "max"
})
public class ElementDefinitionBase
    extends Element
    implements Equals, HashCode, ToString
{

    // Bound directly by JAXB under field access; a null value is simply left out when the object
    // is marshalled.
    protected String path;
    // Boxed Integer, so an unset minimum (null) stays distinct from an explicit 0, and the two
    // compare as unequal.
    protected Integer min;
    protected String max;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer value) {
        this.min = value;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String value) {
        this.max = value;
    }

    // Example: new ElementDefinitionBase().withPath("a").withMin(0).withMax("1") sets all three
    // fields on one instance and returns that same instance.
    public ElementDefinitionBase withPath(String value) {
        setPath(value);
        return this;
    }

    public ElementDefinitionBase withMin(Integer value) {
        setMin(value);
        return this;
    }

    public ElementDefinitionBase withMax(String value) {
        setMax(value);
        return this;
    }

    // Sets the inherited id but returns this object typed as ElementDefinitionBase, so a chain can
    // keep using this class's with-methods afterwards.
    public ElementDefinitionBase withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list rather than replacing it, so two calls add both
    // sets. A null array is ignored, but null entries inside a non-null array are added as they
    // are.
    public ElementDefinitionBase withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Uses the same append-only behaviour for a collection; a null collection leaves the list
    // untouched.
    public ElementDefinitionBase withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The type test comes first, so a null or foreign object returns false before the cast below.
    // Identity then short-circuits, and the inherited comparison runs before path, min and max,
    // stopping at the first mismatch. Example: with equal paths, min 1 against min null returns
    // false at the min step, and max is never compared.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ElementDefinitionBase)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ElementDefinitionBase that = ((ElementDefinitionBase) object);
        {
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "path", lhsPath), LocatorUtils.property(thatLocator, "path", rhsPath), lhsPath, rhsPath)) {
                return false;
            }
        }
        {
            Integer lhsMin;
            lhsMin = this.getMin();
            Integer rhsMin;
            rhsMin = that.getMin();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "min", lhsMin), LocatorUtils.property(thatLocator, "min", rhsMin), lhsMin, rhsMin)) {
                return false;
            }
        }
        {
            String lhsMax;
            lhsMax = this.getMax();
            String rhsMax;
            rhsMax = that.getMax();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "max", lhsMax), LocatorUtils.property(thatLocator, "max", rhsMax), lhsMax, rhsMax)) {
                return false;
            }
        }
        return true;
    }

    // Pairs the shared JAXBEqualsStrategy with null locators, because no property path needs to be
    // tracked for an ordinary equality check.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each field into a running value seeded by the inherited hash, using the same fields
    // and order as equals. A field added to equals must be added here as well, or equal objects
    // could hash differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String thePath;
            thePath = this.getPath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "path", thePath), currentHashCode, thePath);
        }
        {
            Integer theMin;
            theMin = this.getMin();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "min", theMin), currentHashCode, theMin);
        }
        {
            String theMax;
            theMax = this.getMax();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "max", theMax), currentHashCode, theMax);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text through append, which puts the parent's fields and then path, min and max
    // between the strategy's start and end markers.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Whatever the parent contributes is written first, so this class's own fields always
        // follow it in the output.
        super.appendFields(locator, buffer, strategy);
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            Integer theMin;
            theMin = this.getMin();
            strategy.appendField(locator, this, "min", buffer, theMin);
        }
        {
            String theMax;
            theMax = this.getMax();
            strategy.appendField(locator, this, "max", buffer, theMax);
        }
        return buffer;
    }

}
