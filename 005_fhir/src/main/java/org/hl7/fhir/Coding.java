/*
 * Describes one coded value with five optional properties, system, version, code, display and
 * userSelected, bound to XML child elements in that order. Each property has a plain getter and
 * setter plus a with method that sets it and returns this object for chaining. equals, hashCode
 * and appendFields each run the superclass version and then visit the five properties in that same
 * fixed order through a jaxb2_commons strategy. A property added or removed therefore has to be
 * handled in all three, as well as in propOrder.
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
 * <p>Java class for Coding complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Coding", propOrder = {
    "system",
    "version",
    "code",
    "display",
    "userSelected"
})
public class Coding
    extends Element
    implements Equals, HashCode, ToString
{

    // All five fields start null and stay null until set or unmarshalled; no getter substitutes a
    // default or creates an object.
    protected Uri system;
    protected String version;
    // Holds a Code object, whose own equals, hashCode and text output cover its value attribute
    // after its inherited fields.
    protected Code code;
    protected String display;
    // Boxed rather than primitive, so it has three states: true, false, or null when absent.
    protected Boolean userSelected;

    public Uri getSystem() {
        return system;
    }

    // Setters store the given reference as is; passing null clears the property.
    public void setSystem(Uri value) {
        this.system = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code value) {
        this.code = value;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String value) {
        this.display = value;
    }

    public Boolean getUserSelected() {
        return userSelected;
    }

    public void setUserSelected(Boolean value) {
        this.userSelected = value;
    }

    // Like the other with methods for properties, replaces the field outright, null included, and
    // returns this, for example new Coding().withSystem(s).withCode(c).withDisplay(d).
    public Coding withSystem(Uri value) {
        setSystem(value);
        return this;
    }

    public Coding withVersion(String value) {
        setVersion(value);
        return this;
    }

    public Coding withCode(Code value) {
        setCode(value);
        return this;
    }

    public Coding withDisplay(String value) {
        setDisplay(value);
        return this;
    }

    public Coding withUserSelected(Boolean value) {
        setUserSelected(value);
        return this;
    }

    // Delegates to the inherited setId and returns this typed as Coding so a chain keeps the
    // subtype.
    public Coding withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds each extension in argument order to the inherited list; a null array changes nothing.
    public Coding withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds all elements of the collection in one call; a null collection is skipped.
    public Coding withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // After the type check (null fails), the identity shortcut and the inherited-field check, the
    // properties are compared in the order system, version, code, display, userSelected. The first
    // mismatch returns false, so two codings that differ only in userSelected pass four equal
    // comparisons before failing.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Coding)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Coding that = ((Coding) object);
        {
            Uri lhsSystem;
            lhsSystem = this.getSystem();
            Uri rhsSystem;
            rhsSystem = that.getSystem();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "system", lhsSystem), LocatorUtils.property(thatLocator, "system", rhsSystem), lhsSystem, rhsSystem)) {
                return false;
            }
        }
        {
            String lhsVersion;
            lhsVersion = this.getVersion();
            String rhsVersion;
            rhsVersion = that.getVersion();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "version", lhsVersion), LocatorUtils.property(thatLocator, "version", rhsVersion), lhsVersion, rhsVersion)) {
                return false;
            }
        }
        {
            Code lhsCode;
            lhsCode = this.getCode();
            Code rhsCode;
            rhsCode = that.getCode();
            // Both Code references go to the strategy, which may compare them through Code's
            // strategy-based equals.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        {
            String lhsDisplay;
            lhsDisplay = this.getDisplay();
            String rhsDisplay;
            rhsDisplay = that.getDisplay();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "display", lhsDisplay), LocatorUtils.property(thatLocator, "display", rhsDisplay), lhsDisplay, rhsDisplay)) {
                return false;
            }
        }
        {
            Boolean lhsUserSelected;
            lhsUserSelected = this.getUserSelected();
            Boolean rhsUserSelected;
            rhsUserSelected = that.getUserSelected();
            // Compared last; reaching the final true means every property matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "userSelected", lhsUserSelected), LocatorUtils.property(thatLocator, "userSelected", rhsUserSelected), lhsUserSelected, rhsUserSelected)) {
                return false;
            }
        }
        return true;
    }

    // Supplies the shared JAXB equals strategy and null locators, the same defaults that
    // hashCode() uses.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Each block passes the running hash back to the strategy together with the next property, so
    // the result depends on the order system, version, code, display, userSelected. Moving these
    // blocks would change the hash of almost every coding.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Uri theSystem;
            theSystem = this.getSystem();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "system", theSystem), currentHashCode, theSystem);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "version", theVersion), currentHashCode, theVersion);
        }
        {
            Code theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        {
            String theDisplay;
            theDisplay = this.getDisplay();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "display", theDisplay), currentHashCode, theDisplay);
        }
        {
            Boolean theUserSelected;
            theUserSelected = this.getUserSelected();
            // The last fold; its output is the final hash returned below.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "userSelected", theUserSelected), currentHashCode, theUserSelected);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through append into a fresh buffer with the shared JAXB to-string strategy and no
    // locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the start and end around the fields, so appendFields only lists entries.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Emits the inherited fields, then the five properties in their declared order. Properties
    // that are null are still passed to the strategy as entries.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Uri theSystem;
            theSystem = this.getSystem();
            strategy.appendField(locator, this, "system", buffer, theSystem);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion);
        }
        {
            Code theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        {
            String theDisplay;
            theDisplay = this.getDisplay();
            strategy.appendField(locator, this, "display", buffer, theDisplay);
        }
        {
            Boolean theUserSelected;
            theUserSelected = this.getUserSelected();
            strategy.appendField(locator, this, "userSelected", buffer, theUserSelected);
        }
        return buffer;
    }

}
