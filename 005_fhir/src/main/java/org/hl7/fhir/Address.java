/*
 * Models a postal address as an Element with a use, a type, free text, a list of lines, city,
 * district, state, postal code, country and a validity period, in the element order set by
 * propOrder. Single-valued parts are plain fields with setters; the line list has no setter and is
 * created on first access, so callers add to the list returned by getLine or use withLine. The
 * equals, hashCode and appendFields methods each walk the same fields in the same order after the
 * inherited Element step. Across all three an empty line list is treated as if it had never been
 * created.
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
 * <p>Java class for Address complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Address", propOrder = {
    "use",
    "type",
    "text",
    "line",
    "city",
    "district",
    "state",
    "postalCode",
    "country",
    "period"
})
public class Address
    extends Element
    implements Equals, HashCode, ToString
{

    // Every field may be null; none is checked or defaulted, and only line is ever filled in
    // automatically, by getLine.
    protected AddressUse use;
    protected AddressType type;
    protected String text;
    protected java.util.List<String> line;
    protected String city;
    protected String district;
    protected String state;
    protected String postalCode;
    protected String country;
    protected Period period;

    public AddressUse getUse() {
        return use;
    }

    public void setUse(AddressUse value) {
        this.use = value;
    }

    public AddressType getType() {
        return type;
    }

    public void setType(AddressType value) {
        this.type = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    // Creates the list on first call and returns the live list, so changes made through it change
    // this Address; merely calling it turns a null field into an empty list.
    public java.util.List<String> getLine() {
        if (line == null) {
            line = new ArrayList<String>();
        }
        return this.line;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String value) {
        this.district = value;
    }

    public String getState() {
        return state;
    }

    public void setState(String value) {
        this.state = value;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period value) {
        this.period = value;
    }

    public Address withUse(AddressUse value) {
        setUse(value);
        return this;
    }

    public Address withType(AddressType value) {
        setType(value);
        return this;
    }

    public Address withText(String value) {
        setText(value);
        return this;
    }

    // A null array is ignored; otherwise each entry, nulls included, is appended after any
    // existing lines, so withLine("a").withLine("b") leaves ["a", "b"].
    public Address withLine(String... values) {
        if (values!= null) {
            for (String value: values) {
                getLine().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection with addAll after the existing lines; a null collection adds
    // nothing.
    public Address withLine(Collection<String> values) {
        if (values!= null) {
            getLine().addAll(values);
        }
        return this;
    }

    public Address withCity(String value) {
        setCity(value);
        return this;
    }

    public Address withDistrict(String value) {
        setDistrict(value);
        return this;
    }

    public Address withState(String value) {
        setState(value);
        return this;
    }

    public Address withPostalCode(String value) {
        setPostalCode(value);
        return this;
    }

    public Address withCountry(String value) {
        setCountry(value);
        return this;
    }

    public Address withPeriod(Period value) {
        setPeriod(value);
        return this;
    }

    // Sets the inherited id and returns this so it can follow the address with-methods in a chain.
    public Address withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public Address withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public Address withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Null or non-Address arguments return false first, the same reference returns true, and the
    // inherited fields must match before any address field is compared. Fields are then checked in
    // declaration order, and the first mismatch returns false without looking at the rest.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Address)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Address that = ((Address) object);
        {
            AddressUse lhsUse;
            lhsUse = this.getUse();
            AddressUse rhsUse;
            rhsUse = that.getUse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "use", lhsUse), LocatorUtils.property(thatLocator, "use", rhsUse), lhsUse, rhsUse)) {
                return false;
            }
        }
        {
            AddressType lhsType;
            lhsType = this.getType();
            AddressType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsLine;
            // Reads the field directly so that comparing does not create a list as a side effect,
            // and maps both null and empty to null. Example: after a.getLine() only, a.line is an
            // empty list while b.line is still null; both sides become null here, so a.equals(b)
            // holds.
            lhsLine = ((this.line!= null)&&(!this.line.isEmpty()))?this.getLine():null;
            java.util.List<String> rhsLine;
            rhsLine = ((that.line!= null)&&(!that.line.isEmpty()))?that.getLine():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "line", lhsLine), LocatorUtils.property(thatLocator, "line", rhsLine), lhsLine, rhsLine)) {
                return false;
            }
        }
        {
            String lhsCity;
            lhsCity = this.getCity();
            String rhsCity;
            rhsCity = that.getCity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "city", lhsCity), LocatorUtils.property(thatLocator, "city", rhsCity), lhsCity, rhsCity)) {
                return false;
            }
        }
        {
            String lhsDistrict;
            lhsDistrict = this.getDistrict();
            String rhsDistrict;
            rhsDistrict = that.getDistrict();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "district", lhsDistrict), LocatorUtils.property(thatLocator, "district", rhsDistrict), lhsDistrict, rhsDistrict)) {
                return false;
            }
        }
        {
            String lhsState;
            lhsState = this.getState();
            String rhsState;
            rhsState = that.getState();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "state", lhsState), LocatorUtils.property(thatLocator, "state", rhsState), lhsState, rhsState)) {
                return false;
            }
        }
        {
            String lhsPostalCode;
            lhsPostalCode = this.getPostalCode();
            String rhsPostalCode;
            rhsPostalCode = that.getPostalCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "postalCode", lhsPostalCode), LocatorUtils.property(thatLocator, "postalCode", rhsPostalCode), lhsPostalCode, rhsPostalCode)) {
                return false;
            }
        }
        {
            String lhsCountry;
            lhsCountry = this.getCountry();
            String rhsCountry;
            rhsCountry = that.getCountry();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "country", lhsCountry), LocatorUtils.property(thatLocator, "country", rhsCountry), lhsCountry, rhsCountry)) {
                return false;
            }
        }
        {
            Period lhsPeriod;
            lhsPeriod = this.getPeriod();
            Period rhsPeriod;
            rhsPeriod = that.getPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "period", lhsPeriod), LocatorUtils.property(thatLocator, "period", rhsPeriod), lhsPeriod, rhsPeriod)) {
                return false;
            }
        }
        // Reached only when Element's fields and all ten address fields matched.
        return true;
    }

    // Uses null locators and the shared JAXB equality strategy; hashCode() pairs it with the
    // matching JAXB hash strategy.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from Element's hash and folds each field in, in the same order as equals. Every field
    // compared in equals must also be hashed here, or equal addresses could get different hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            AddressUse theUse;
            theUse = this.getUse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "use", theUse), currentHashCode, theUse);
        }
        {
            AddressType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        {
            java.util.List<String> theLine;
            // Normalises the line list just as equals does, so an empty list and a never-created
            // one give the same hash; without this, the two equal addresses from the equals
            // example would hash differently.
            theLine = ((this.line!= null)&&(!this.line.isEmpty()))?this.getLine():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "line", theLine), currentHashCode, theLine);
        }
        {
            String theCity;
            theCity = this.getCity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "city", theCity), currentHashCode, theCity);
        }
        {
            String theDistrict;
            theDistrict = this.getDistrict();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "district", theDistrict), currentHashCode, theDistrict);
        }
        {
            String theState;
            theState = this.getState();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "state", theState), currentHashCode, theState);
        }
        {
            String thePostalCode;
            thePostalCode = this.getPostalCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "postalCode", thePostalCode), currentHashCode, thePostalCode);
        }
        {
            String theCountry;
            theCountry = this.getCountry();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "country", theCountry), currentHashCode, theCountry);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "period", thePeriod), currentHashCode, thePeriod);
        }
        return currentHashCode;
    }

    // Delegates to the strategy version with a null locator.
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

    // Frames the field text with the strategy's start and end markers; toString supplies a fresh
    // builder and a null locator.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes Element's fields first, then the address fields in declaration order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            AddressUse theUse;
            theUse = this.getUse();
            strategy.appendField(locator, this, "use", buffer, theUse);
        }
        {
            AddressType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        {
            java.util.List<String> theLine;
            // Empty and absent line lists both print as null, so the output does not reveal
            // whether getLine was ever called.
            theLine = ((this.line!= null)&&(!this.line.isEmpty()))?this.getLine():null;
            strategy.appendField(locator, this, "line", buffer, theLine);
        }
        {
            String theCity;
            theCity = this.getCity();
            strategy.appendField(locator, this, "city", buffer, theCity);
        }
        {
            String theDistrict;
            theDistrict = this.getDistrict();
            strategy.appendField(locator, this, "district", buffer, theDistrict);
        }
        {
            String theState;
            theState = this.getState();
            strategy.appendField(locator, this, "state", buffer, theState);
        }
        {
            String thePostalCode;
            thePostalCode = this.getPostalCode();
            strategy.appendField(locator, this, "postalCode", buffer, thePostalCode);
        }
        {
            String theCountry;
            theCountry = this.getCountry();
            strategy.appendField(locator, this, "country", buffer, theCountry);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            strategy.appendField(locator, this, "period", buffer, thePeriod);
        }
        return buffer;
    }

}
