/*
 * Holds an identifier, a list of MeasureDataUsage entries and two string-typed fields, criteria
 * and path, over the inherited BackboneElement state. propOrder fixes their XML element order as
 * identifier, usage, criteria, path. The usage list has no setter. It is created on first access
 * through getUsage, and callers add to the live list it returns. equals, hashCode and appendFields
 * handle inherited state through super first, then each field in propOrder order, via
 * jaxb2-commons strategies. A null or empty usage list is treated as absent in all three methods.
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
 * <p>Java class for Measure.SupplementalData complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Measure.SupplementalData", propOrder = {
    "identifier",
    "usage",
    "criteria",
    "path"
})
public class MeasureSupplementalData
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Optional; null leaves the element out and compares equal only to another null identifier.
    protected Identifier identifier;
    // Stays null until getUsage is first called. The comparison methods read the field directly,
    // so inspecting an object never forces the list into existence.
    protected java.util.List<MeasureDataUsage> usage;
    protected String criteria;
    protected String path;

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier value) {
        this.identifier = value;
    }

    // Creates an empty ArrayList on first call and then always returns that same live list.
    // Changes made through the result change this object, so there is no separate setter.
    public java.util.List<MeasureDataUsage> getUsage() {
        if (usage == null) {
            usage = new ArrayList<MeasureDataUsage>();
        }
        return this.usage;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String value) {
        this.criteria = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    // Chainable setter that replaces any earlier identifier.
    public MeasureSupplementalData withIdentifier(Identifier value) {
        setIdentifier(value);
        return this;
    }

    // Adds each usage entry in argument order to the list, creating it if needed. A null array is
    // ignored. Existing entries are kept, so calls accumulate.
    public MeasureSupplementalData withUsage(MeasureDataUsage... values) {
        if (values!= null) {
            for (MeasureDataUsage value: values) {
                getUsage().add(value);
            }
        }
        return this;
    }

    // Collection overload of withUsage; a null collection leaves the list untouched and, if it did
    // not exist yet, still creates it through getUsage.
    public MeasureSupplementalData withUsage(Collection<MeasureDataUsage> values) {
        if (values!= null) {
            getUsage().addAll(values);
        }
        return this;
    }

    // Chainable setter for criteria; returns this.
    public MeasureSupplementalData withCriteria(String value) {
        setCriteria(value);
        return this;
    }

    public MeasureSupplementalData withPath(String value) {
        setPath(value);
        return this;
    }

    // Sets the inherited id and returns this subtype so the chain can continue.
    public MeasureSupplementalData withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends the given extensions in order to the inherited extension list; a null array is
    // skipped, and earlier entries remain.
    public MeasureSupplementalData withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection overload; null changes nothing.
    public MeasureSupplementalData withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Works like withExtension but fills the separate inherited modifier-extension list.
    public MeasureSupplementalData withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection overload for modifier extensions; null is ignored.
    public MeasureSupplementalData withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // A null or other-typed argument fails instanceof before the cast, and the same instance
    // returns true at once. Inherited state is compared next, then each field in turn, and the
    // first mismatch ends the check.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof MeasureSupplementalData)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final MeasureSupplementalData that = ((MeasureSupplementalData) object);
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
            // Both sides map a null or empty list to null before comparing. For example, an object
            // whose getUsage was called but never filled equals one whose list was never created.
            // Reading the field rather than calling getUsage avoids creating a list as a side
            // effect of comparison.
            java.util.List<MeasureDataUsage> lhsUsage;
            lhsUsage = ((this.usage!= null)&&(!this.usage.isEmpty()))?this.getUsage():null;
            java.util.List<MeasureDataUsage> rhsUsage;
            rhsUsage = ((that.usage!= null)&&(!that.usage.isEmpty()))?that.getUsage():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "usage", lhsUsage), LocatorUtils.property(thatLocator, "usage", rhsUsage), lhsUsage, rhsUsage)) {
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
        {
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "path", lhsPath), LocatorUtils.property(thatLocator, "path", rhsPath), lhsPath, rhsPath)) {
                return false;
            }
        }
        return true;
    }

    // Ordinary equality through the JAXB default strategy with null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in identifier, usage, criteria and path in order,
    // each result seeding the next.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            // Uses the same null-or-empty-to-null mapping as equals, so the two objects in that
            // example also hash alike; the two methods must change together.
            java.util.List<MeasureDataUsage> theUsage;
            theUsage = ((this.usage!= null)&&(!this.usage.isEmpty()))?this.getUsage():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "usage", theUsage), currentHashCode, theUsage);
        }
        {
            String theCriteria;
            theCriteria = this.getCriteria();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "criteria", theCriteria), currentHashCode, theCriteria);
        }
        {
            String thePath;
            thePath = this.getPath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "path", thePath), currentHashCode, thePath);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders the text form into a fresh buffer with the JAXB default strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Start marker, fields, end marker, in that order.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first, then the four own fields in propOrder order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            // An empty list is shown the same way as a missing one, matching equals, and reading
            // the field keeps toString from creating the list.
            java.util.List<MeasureDataUsage> theUsage;
            theUsage = ((this.usage!= null)&&(!this.usage.isEmpty()))?this.getUsage():null;
            strategy.appendField(locator, this, "usage", buffer, theUsage);
        }
        {
            String theCriteria;
            theCriteria = this.getCriteria();
            strategy.appendField(locator, this, "criteria", buffer, theCriteria);
        }
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        return buffer;
    }

}
