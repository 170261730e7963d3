/*
 * Binds a FHIR measure group: an optional identifier, name and description plus two repeating
 * lists, populations and stratifiers, on top of the id, extensions and modifier extensions
 * inherited from BackboneElement. Scalar fields have plain setters with chainable with* twins. The
 * lists have only getters, which create them on first access, and are filled through the with*
 * methods or by changing the returned list. equals, hashCode and appendFields delegate to the
 * superclass and then walk the same five fields in the same order, and each treats an empty list
 * exactly like a missing one.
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
 * <p>Java class for Measure.Group complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Measure.Group", propOrder = {
    "identifier",
    "name",
    "description",
    "population",
    "stratifier"
})
public class MeasureGroup
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // With field access each field maps to a child element, and the XmlType propOrder fixes their
    // XML order as identifier, name, description, population, stratifier.
    protected Identifier identifier;
    protected String name;
    protected String description;
    // Stays null until getPopulation or a withPopulation call creates it, so code that reads the
    // field directly must handle null.
    protected java.util.List<MeasurePopulation> population;
    protected java.util.List<MeasureStratifier> stratifier;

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

    // Returns the stored list itself, creating an empty ArrayList on the first call, so callers
    // add or remove elements on it directly and the changes are kept. Calling it only to read
    // still allocates the list, which equals and hashCode treat as absent while it stays empty.
    public java.util.List<MeasurePopulation> getPopulation() {
        if (population == null) {
            population = new ArrayList<MeasurePopulation>();
        }
        return this.population;
    }

    // Same lazy creation as getPopulation: the returned list is the stored one, so edits to it
    // change this group.
    public java.util.List<MeasureStratifier> getStratifier() {
        if (stratifier == null) {
            stratifier = new ArrayList<MeasureStratifier>();
        }
        return this.stratifier;
    }

    public MeasureGroup withIdentifier(Identifier value) {
        setIdentifier(value);
        return this;
    }

    public MeasureGroup withName(String value) {
        setName(value);
        return this;
    }

    public MeasureGroup withDescription(String value) {
        setDescription(value);
        return this;
    }

    // Appends each argument through getPopulation, creating the list if needed. A null array
    // changes nothing, while null entries in a non-null array are added as given.
    public MeasureGroup withPopulation(MeasurePopulation... values) {
        if (values!= null) {
            for (MeasurePopulation value: values) {
                getPopulation().add(value);
            }
        }
        return this;
    }

    // Even an empty collection makes getPopulation allocate the list, but an empty list compares
    // equal to a null one, so equality is unaffected.
    public MeasureGroup withPopulation(Collection<MeasurePopulation> values) {
        if (values!= null) {
            getPopulation().addAll(values);
        }
        return this;
    }

    public MeasureGroup withStratifier(MeasureStratifier... values) {
        if (values!= null) {
            for (MeasureStratifier value: values) {
                getStratifier().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise its elements are appended after the existing
    // stratifiers, in iteration order.
    public MeasureGroup withStratifier(Collection<MeasureStratifier> values) {
        if (values!= null) {
            getStratifier().addAll(values);
        }
        return this;
    }

    public MeasureGroup withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public MeasureGroup withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public MeasureGroup withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Modifier extensions go to the inherited modifier-extension list, kept apart from the
    // ordinary extensions that withExtension adds.
    public MeasureGroup withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public MeasureGroup withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Fields are compared in declaration order, and the first mismatch returns false, so later
    // fields are not examined.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof MeasureGroup)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MeasureGroup that = ((MeasureGroup) object);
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
            java.util.List<MeasurePopulation> lhsPopulation;
            // Reads the field rather than the getter so that comparing does not allocate a list,
            // and reduces an empty list to null. A group whose population was fetched but never
            // filled therefore equals one that never touched it: both sides reduce to null, and
            // the strategy sees null against null.
            lhsPopulation = ((this.population!= null)&&(!this.population.isEmpty()))?this.getPopulation():null;
            java.util.List<MeasurePopulation> rhsPopulation;
            rhsPopulation = ((that.population!= null)&&(!that.population.isEmpty()))?that.getPopulation():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "population", lhsPopulation), LocatorUtils.property(thatLocator, "population", rhsPopulation), lhsPopulation, rhsPopulation)) {
                return false;
            }
        }
        {
            java.util.List<MeasureStratifier> lhsStratifier;
            // Applies the same empty-as-null reduction to stratifiers, keeping equals consistent
            // with hashCode.
            lhsStratifier = ((this.stratifier!= null)&&(!this.stratifier.isEmpty()))?this.getStratifier():null;
            java.util.List<MeasureStratifier> rhsStratifier;
            rhsStratifier = ((that.stratifier!= null)&&(!that.stratifier.isEmpty()))?that.getStratifier():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "stratifier", lhsStratifier), LocatorUtils.property(thatLocator, "stratifier", rhsStratifier), lhsStratifier, rhsStratifier)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds the five fields into the superclass hash in a fixed order, and changing that order
    // changes the values produced. Any field added to equals must be added here too, so that equal
    // groups keep equal hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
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
            java.util.List<MeasurePopulation> thePopulation;
            // Must reduce an empty list to null exactly as equals does. Otherwise a group with an
            // empty list and one with a null list would be equal but hash differently.
            thePopulation = ((this.population!= null)&&(!this.population.isEmpty()))?this.getPopulation():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "population", thePopulation), currentHashCode, thePopulation);
        }
        {
            java.util.List<MeasureStratifier> theStratifier;
            theStratifier = ((this.stratifier!= null)&&(!this.stratifier.isEmpty()))?this.getStratifier():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stratifier", theStratifier), currentHashCode, theStratifier);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text through append, using the shared JAXB strategy, a fresh buffer and a null
    // locator.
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

    // Superclass fields come first, then the five group fields in propOrder sequence.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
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
            java.util.List<MeasurePopulation> thePopulation;
            // An empty list is passed to the strategy as null, matching how equals and hashCode
            // treat it.
            thePopulation = ((this.population!= null)&&(!this.population.isEmpty()))?this.getPopulation():null;
            strategy.appendField(locator, this, "population", buffer, thePopulation);
        }
        {
            java.util.List<MeasureStratifier> theStratifier;
            theStratifier = ((this.stratifier!= null)&&(!this.stratifier.isEmpty()))?this.getStratifier():null;
            strategy.appendField(locator, this, "stratifier", buffer, theStratifier);
        }
        return buffer;
    }

}
