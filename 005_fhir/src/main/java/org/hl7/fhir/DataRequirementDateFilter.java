/*
 * A JAXB-bound element with three optional child elements: path, valueDateTime and valuePeriod.
 * propOrder fixes the order in which they are written to XML. id and extensions come from Element,
 * and every with* method sets one field and returns this for chaining. equals, hashCode and
 * appendFields each handle the Element part and then visit the three fields in the same fixed
 * order, through jaxb2-commons strategies. The plain Object overloads supply null locators and the
 * JAXB default strategies.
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
 * <p>Java class for DataRequirement.DateFilter complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataRequirement.DateFilter", propOrder = {
    "path",
    "valueDateTime",
    "valuePeriod"
})
public class DataRequirementDateFilter
    extends Element
    implements Equals, HashCode, ToString
{

    // With field access and no annotation, each of these fields binds as a child element named
    // after the field. Plain String here resolves to the package's own String type before
    // java.lang.String, which is why the id methods spell out java.lang.String.
    protected String path;
    // valueDateTime and valuePeriod are set independently, and neither setter clears the other.
    // Both can therefore be non-null at once, and then both are compared, hashed and written.
    protected DateTime valueDateTime;
    protected Period valuePeriod;

    public String getPath() {
        return path;
    }

    // Stores the reference as given, and null is accepted and means no path element.
    public void setPath(String value) {
        this.path = value;
    }

    public DateTime getValueDateTime() {
        return valueDateTime;
    }

    public void setValueDateTime(DateTime value) {
        this.valueDateTime = value;
    }

    public Period getValuePeriod() {
        return valuePeriod;
    }

    public void setValuePeriod(Period value) {
        this.valuePeriod = value;
    }

    // The with* setters return this, so a filter can be built in one expression, such as new
    // DataRequirementDateFilter().withPath(p).withValuePeriod(q).
    public DataRequirementDateFilter withPath(String value) {
        setPath(value);
        return this;
    }

    public DataRequirementDateFilter withValueDateTime(DateTime value) {
        setValueDateTime(value);
        return this;
    }

    public DataRequirementDateFilter withValuePeriod(Period value) {
        setValuePeriod(value);
        return this;
    }

    public DataRequirementDateFilter withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise each extension is added in order after those already
    // present.
    public DataRequirementDateFilter withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds all elements of the collection at once, and null is ignored.
    public DataRequirementDateFilter withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The check runs in this order: type, identity, Element fields, then path, valueDateTime and
    // valuePeriod. The first mismatch returns false.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof DataRequirementDateFilter)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final DataRequirementDateFilter that = ((DataRequirementDateFilter) object);
        {
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            // Each block hands the strategy a pair of locators naming the property, and the two
            // values are compared under those locators.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "path", lhsPath), LocatorUtils.property(thatLocator, "path", rhsPath), lhsPath, rhsPath)) {
                return false;
            }
        }
        {
            DateTime lhsValueDateTime;
            lhsValueDateTime = this.getValueDateTime();
            DateTime rhsValueDateTime;
            rhsValueDateTime = that.getValueDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valueDateTime", lhsValueDateTime), LocatorUtils.property(thatLocator, "valueDateTime", rhsValueDateTime), lhsValueDateTime, rhsValueDateTime)) {
                return false;
            }
        }
        {
            Period lhsValuePeriod;
            lhsValuePeriod = this.getValuePeriod();
            Period rhsValuePeriod;
            rhsValuePeriod = that.getValuePeriod();
            // Worked case: two filters with equal path and valueDateTime, where only one has a
            // Period, pass the first two blocks and return false here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valuePeriod", lhsValuePeriod), LocatorUtils.property(thatLocator, "valuePeriod", rhsValuePeriod), lhsValuePeriod, rhsValuePeriod)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds with Element's hash and then folds in path, valueDateTime and valuePeriod in that
    // order, each step feeding the running value. This is the same field set that equals checks,
    // so equal filters hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String thePath;
            thePath = this.getPath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "path", thePath), currentHashCode, thePath);
        }
        {
            DateTime theValueDateTime;
            theValueDateTime = this.getValueDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valueDateTime", theValueDateTime), currentHashCode, theValueDateTime);
        }
        {
            Period theValuePeriod;
            theValuePeriod = this.getValuePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valuePeriod", theValuePeriod), currentHashCode, theValuePeriod);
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

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // After the inherited fields, path, valueDateTime and valuePeriod are written in propOrder
    // order. A null field is still passed to appendField, which decides how to show it.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            DateTime theValueDateTime;
            theValueDateTime = this.getValueDateTime();
            strategy.appendField(locator, this, "valueDateTime", buffer, theValueDateTime);
        }
        {
            Period theValuePeriod;
            theValuePeriod = this.getValuePeriod();
            strategy.appendField(locator, this, "valuePeriod", buffer, theValuePeriod);
        }
        return buffer;
    }

}
