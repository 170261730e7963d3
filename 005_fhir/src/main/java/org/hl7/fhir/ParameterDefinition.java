/*
 * Holds the seven properties of the schema type ParameterDefinition. JAXB reads and writes them
 * directly through the fields, in the element order given by propOrder. Callers fill an instance
 * through plain setters or through the chainable with* methods, each of which calls its setter and
 * returns this. Equality, hashing and text rendering go through jaxb2-commons strategy objects.
 * Each of these first defers to the Element superclass and then visits the seven fields in the
 * same fixed order, so the three stay in step only if a new field is added to all of them.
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
 * <p>Java class for ParameterDefinition complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterDefinition", propOrder = {
    "name",
    "use",
    "min",
    "max",
    "documentation",
    "type",
    "profile"
})
public class ParameterDefinition
    extends Element
    implements Equals, HashCode, ToString
{

    // Because access is by field, each name listed in propOrder must match one of these field
    // names exactly; renaming a field without updating propOrder breaks the JAXB mapping.
    protected Code name;
    protected Code use;
    // The lower bound is an Integer but the upper bound in max is kept as text, so max can hold a
    // non-numeric bound; nothing in this class parses max or checks it against min.
    protected Integer min;
    protected String max;
    protected String documentation;
    protected Code type;
    protected Reference profile;

    public Code getName() {
        return name;
    }

    // Setters store the value as given, null included, with no range or format check; JAXB
    // unmarshalling bypasses them and writes the fields directly.
    public void setName(Code value) {
        this.name = value;
    }

    public Code getUse() {
        return use;
    }

    public void setUse(Code value) {
        this.use = value;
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

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String value) {
        this.documentation = value;
    }

    public Code getType() {
        return type;
    }

    public void setType(Code value) {
        this.type = value;
    }

    public Reference getProfile() {
        return profile;
    }

    public void setProfile(Reference value) {
        this.profile = value;
    }

    // Each with* method only calls its setter and returns this, so calls chain, for example new
    // ParameterDefinition().withMin(0).withMax("1") sets both bounds on one instance.
    public ParameterDefinition withName(Code value) {
        setName(value);
        return this;
    }

    public ParameterDefinition withUse(Code value) {
        setUse(value);
        return this;
    }

    public ParameterDefinition withMin(Integer value) {
        setMin(value);
        return this;
    }

    public ParameterDefinition withMax(String value) {
        setMax(value);
        return this;
    }

    public ParameterDefinition withDocumentation(String value) {
        setDocumentation(value);
        return this;
    }

    public ParameterDefinition withType(Code value) {
        setType(value);
        return this;
    }

    public ParameterDefinition withProfile(Reference value) {
        setProfile(value);
        return this;
    }

    // Wraps the inherited setId so the id can be set in the middle of a chain that goes on to this
    // class's with* methods.
    public ParameterDefinition withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored; otherwise each element, a null element included, is passed in order
    // to add on the list from getExtension, so repeated calls append rather than replace.
    public ParameterDefinition withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise the whole collection is appended with addAll, after
    // any extensions already present.
    public ParameterDefinition withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Compares field by field and returns at the first mismatch. The locators only label each
    // property path for the strategy and may be null, as the plain equals passes them.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test also makes a null argument return false before any field is read.
        if (!(object instanceof ParameterDefinition)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared first through the superclass; a mismatch there ends the
        // comparison before any field of this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ParameterDefinition that = ((ParameterDefinition) object);
        {
            Code lhsName;
            lhsName = this.getName();
            Code rhsName;
            rhsName = that.getName();
            // Each pair of values goes to the strategy with each locator extended by the property
            // name; the blocks below repeat this for use, min, max, documentation, type and
            // profile.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            Code lhsUse;
            lhsUse = this.getUse();
            Code rhsUse;
            rhsUse = that.getUse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "use", lhsUse), LocatorUtils.property(thatLocator, "use", rhsUse), lhsUse, rhsUse)) {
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
        {
            String lhsDocumentation;
            lhsDocumentation = this.getDocumentation();
            String rhsDocumentation;
            rhsDocumentation = that.getDocumentation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "documentation", lhsDocumentation), LocatorUtils.property(thatLocator, "documentation", rhsDocumentation), lhsDocumentation, rhsDocumentation)) {
                return false;
            }
        }
        {
            Code lhsType;
            lhsType = this.getType();
            Code rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Reference lhsProfile;
            lhsProfile = this.getProfile();
            Reference rhsProfile;
            rhsProfile = that.getProfile();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "profile", lhsProfile), LocatorUtils.property(thatLocator, "profile", rhsProfile), lhsProfile, rhsProfile)) {
                return false;
            }
        }
        // Reached only when the superclass state and all seven fields compared equal.
        return true;
    }

    // Plain equals entry point, using the shared JAXBEqualsStrategy instance and no locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds each field in, in the same order as equals,
    // handing the running value to the strategy each time; reordering the blocks changes the hash
    // values but not equality.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Code theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            Code theUse;
            theUse = this.getUse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "use", theUse), currentHashCode, theUse);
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
        {
            String theDocumentation;
            theDocumentation = this.getDocumentation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "documentation", theDocumentation), currentHashCode, theDocumentation);
        }
        {
            Code theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Reference theProfile;
            theProfile = this.getProfile();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "profile", theProfile), currentHashCode, theProfile);
        }
        return currentHashCode;
    }

    // Pairs with the plain equals above by using the matching JAXB strategy instance and a null
    // locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh StringBuilder through append, with a null locator and the shared
    // JAXBToStringStrategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field list with the strategy's start and end markers for this object, and
    // returns the same buffer it was given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, so inherited properties come before the seven
        // below, which follow declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            Code theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            Code theUse;
            theUse = this.getUse();
            strategy.appendField(locator, this, "use", buffer, theUse);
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
        {
            String theDocumentation;
            theDocumentation = this.getDocumentation();
            strategy.appendField(locator, this, "documentation", buffer, theDocumentation);
        }
        {
            Code theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Reference theProfile;
            theProfile = this.getProfile();
            strategy.appendField(locator, this, "profile", buffer, theProfile);
        }
        return buffer;
    }

}
