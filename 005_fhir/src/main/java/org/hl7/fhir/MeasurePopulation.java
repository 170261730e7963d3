/*
 * Binds one population within a FHIR measure: a type, identifier, name, description and criteria,
 * on top of the id, extensions and modifier extensions inherited from BackboneElement. Every field
 * declared here is a single value with a setter and a chainable with* twin, so the class holds no
 * lists of its own. equals, hashCode and appendFields each start from the superclass result. They
 * then visit type, identifier, name, description and criteria in that order, which matches the XML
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
 * <p>Java class for Measure.Population complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Measure.Population", propOrder = {
    "type",
    "identifier",
    "name",
    "description",
    "criteria"
})
public class MeasurePopulation
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Not a Java enum but a bound element type whose code sits in its value attribute; null when
    // the element is absent.
    protected MeasurePopulationType type;
    protected Identifier identifier;
    protected String name;
    protected String description;
    // Held as given: this class stores the criteria and never parses or checks it.
    protected String criteria;

    public MeasurePopulationType getType() {
        return type;
    }

    // Stores the reference itself, so the type object is shared with the caller and later changes
    // to it are visible here.
    public void setType(MeasurePopulationType value) {
        this.type = value;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier value) {
        this.identifier = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String value) {
        this.criteria = value;
    }

    // Returns this so that several with* calls can set up a population in one expression, e.g. new
    // MeasurePopulation().withType(t).withCriteria(c).
    public MeasurePopulation withType(MeasurePopulationType value) {
        setType(value);
        return this;
    }

    public MeasurePopulation withIdentifier(Identifier value) {
        setIdentifier(value);
        return this;
    }

    public MeasurePopulation withName(String value) {
        setName(value);
        return this;
    }

    public MeasurePopulation withDescription(String value) {
        setDescription(value);
        return this;
    }

    public MeasurePopulation withCriteria(String value) {
        setCriteria(value);
        return this;
    }

    public MeasurePopulation withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds each array element to the inherited extension list in order. A null array is a no-op,
    // and null entries in a non-null array are added as they are.
    public MeasurePopulation withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public MeasurePopulation withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Targets the modifier-extension list, which is separate from the plain extension list filled
    // by withExtension.
    public MeasurePopulation withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public MeasurePopulation withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // A null or non-MeasurePopulation argument fails the type test first, and identical references
    // then return true. Otherwise the superclass fields must match before the five own fields are
    // compared, stopping at the first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof MeasurePopulation)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MeasurePopulation that = ((MeasurePopulation) object);
        {
            MeasurePopulationType lhsType;
            lhsType = this.getType();
            MeasurePopulationType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Identifier lhsIdentifier;
            lhsIdentifier = this.getIdentifier();
            Identifier rhsIdentifier;
            rhsIdentifier = that.getIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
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
            String lhsCriteria;
            lhsCriteria = this.getCriteria();
            String rhsCriteria;
            rhsCriteria = that.getCriteria();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "criteria", lhsCriteria), LocatorUtils.property(thatLocator, "criteria", rhsCriteria), lhsCriteria, rhsCriteria)) {
                return false;
            }
        }
        return true;
    }

    // Entry point for ordinary Java equality, using the shared JAXB strategy and null root
    // locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Hashes the same fields as equals, in the same order, so equal populations hash alike; keep
    // the two field lists in step when adding a field.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            MeasurePopulationType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription);
        }
        {
            String theCriteria;
            theCriteria = this.getCriteria();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "criteria", theCriteria), currentHashCode, theCriteria);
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

    // Wraps the field list in the strategy's start and end markers and returns the caller's
    // buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields, then type, identifier, name, description and criteria, the same
    // order that equals and hashCode use.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            MeasurePopulationType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            String theCriteria;
            theCriteria = this.getCriteria();
            strategy.appendField(locator, this, "criteria", buffer, theCriteria);
        }
        return buffer;
    }

}
