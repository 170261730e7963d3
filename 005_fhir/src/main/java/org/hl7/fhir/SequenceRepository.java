/*
 * Holds four optional values, a Uri url and three name or identifier fields, written as child
 * elements in the order url, name, variantId, readId after the inherited BackboneElement content.
 * The setters and with methods store what they are given, null included, with no format or
 * cross-field checks. Equality, hashing and toString go through jaxb2_commons strategies,
 * processing the superclass before the four fields in declaration order. These methods share one
 * fixed field list, which has to be kept in step when fields change.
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
 * <p>Java class for Sequence.Repository complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Sequence.Repository", propOrder = {
    "url",
    "name",
    "variantId",
    "readId"
})
public class SequenceRepository
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Field access with no annotations makes each field a child element. propOrder fixes the
    // output order as url, name, variantId, readId, and null fields produce no element.
    protected Uri url;
    protected String name;
    protected String variantId;
    protected String readId;

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri value) {
        this.url = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String value) {
        this.variantId = value;
    }

    public String getReadId() {
        return readId;
    }

    public void setReadId(String value) {
        this.readId = value;
    }

    // Stores the Uri reference and returns this, so calls can be chained, for example
    // withUrl(u).withName(n).
    public SequenceRepository withUrl(Uri value) {
        setUrl(value);
        return this;
    }

    // Sets name and returns this same instance.
    public SequenceRepository withName(String value) {
        setName(value);
        return this;
    }

    // Sets variantId and returns this for chaining.
    public SequenceRepository withVariantId(String value) {
        setVariantId(value);
        return this;
    }

    // Sets readId and returns this for chaining.
    public SequenceRepository withReadId(String value) {
        setReadId(value);
        return this;
    }

    // Forwards to the inherited setId and returns this.
    public SequenceRepository withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise each extension is added, in order, to the list from
    // getExtension, and previously added entries are kept.
    public SequenceRepository withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Bulk add through addAll; a null collection changes nothing.
    public SequenceRepository withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Mirrors withExtension for the list returned by getModifierExtension.
    public SequenceRepository withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form for modifier extensions; null is skipped.
    public SequenceRepository withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The type check runs first, so null or another class yields false before the identity
    // shortcut. The superclass comparison then runs, followed by url, name, variantId and readId,
    // and any mismatch returns false at once.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof SequenceRepository)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final SequenceRepository that = ((SequenceRepository) object);
        {
            Uri lhsUrl;
            lhsUrl = this.getUrl();
            Uri rhsUrl;
            rhsUrl = that.getUrl();
            // url holds a Uri object, so it is compared through the strategy, which receives
            // locators named "url". Reference equality alone does not settle it.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "url", lhsUrl), LocatorUtils.property(thatLocator, "url", rhsUrl), lhsUrl, rhsUrl)) {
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
            String lhsVariantId;
            lhsVariantId = this.getVariantId();
            String rhsVariantId;
            rhsVariantId = that.getVariantId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "variantId", lhsVariantId), LocatorUtils.property(thatLocator, "variantId", rhsVariantId), lhsVariantId, rhsVariantId)) {
                return false;
            }
        }
        {
            String lhsReadId;
            lhsReadId = this.getReadId();
            String rhsReadId;
            rhsReadId = that.getReadId();
            // Example: two objects whose url, name and variantId all match but whose readId values
            // differ fail only at this last block. If every block passes, the method returns true.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "readId", lhsReadId), LocatorUtils.property(thatLocator, "readId", rhsReadId), lhsReadId, rhsReadId)) {
                return false;
            }
        }
        return true;
    }

    // Standard equals built on JAXBEqualsStrategy with null locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Threads a running hash through the superclass, then url, name, variantId and readId. Each
    // strategy call takes the previous total. The covered fields match those in equals, which
    // keeps equal objects hashing alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Uri theUrl;
            theUrl = this.getUrl();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "url", theUrl), currentHashCode, theUrl);
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theVariantId;
            theVariantId = this.getVariantId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "variantId", theVariantId), currentHashCode, theVariantId);
        }
        {
            String theReadId;
            theReadId = this.getReadId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "readId", theReadId), currentHashCode, theReadId);
        }
        return currentHashCode;
    }

    // Default-strategy hashCode that agrees with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders the object into a new StringBuilder via append with the JAXB string strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field text in the strategy's start and end markers inside the supplied buffer, and
    // returns that buffer so callers can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields come first, then url, name, variantId and readId, matching the propOrder
    // sequence.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Uri theUrl;
            theUrl = this.getUrl();
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theVariantId;
            theVariantId = this.getVariantId();
            strategy.appendField(locator, this, "variantId", buffer, theVariantId);
        }
        {
            String theReadId;
            theReadId = this.getReadId();
            strategy.appendField(locator, this, "readId", buffer, theReadId);
        }
        return buffer;
    }

}
