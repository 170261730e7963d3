/*
 * Records one model that this model info refers to, as three XML attributes: name, version and
 * url. It has no superclass, so equality, hashing and text output are built from these three
 * fields alone, always in name, version, url order. JAXB binds the fields directly. The plain
 * getters and setters and the chaining with* methods are the Java route to the same values.
 * Because every value is an attribute, the type has no child elements and declares no propOrder.
 */
package org.hl7.elm_modelinfo.r1;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 * A model that this model info depends on, named with its version and url.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModelSpecifier", namespace = "urn:hl7-org:elm-modelinfo:r1")
public class ModelSpecifier
    implements Equals, HashCode, ToString
{

    /**
     * Each of the three fields maps to an XML attribute of the same name, and each may be left
     * null when the attribute is absent.
     */
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "version")
    protected String version;
    @XmlAttribute(name = "url")
    protected String url;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Each with* method sets its field and returns this, so a specifier can be built in one
     * expression, e.g. new ModelSpecifier().withName("N").withVersion("1").withUrl("U").
     */
    public ModelSpecifier withName(String value) {
        setName(value);
        return this;
    }

    public ModelSpecifier withVersion(String value) {
        setVersion(value);
        return this;
    }

    public ModelSpecifier withUrl(String value) {
        setUrl(value);
        return this;
    }

    /**
     * No superclass comparison takes place here, unlike the subclasses nearby. After the type and
     * identity checks, the three attributes decide equality on their own.
     */
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ModelSpecifier)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final ModelSpecifier that = ((ModelSpecifier) object);
        {
            String lhsName = this.getName();
            String rhsName = that.getName();
            // The strategy compares values behind locators named after each property. The first
            // differing attribute returns false, so version and url are compared only when the
            // names match.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            String lhsVersion = this.getVersion();
            String rhsVersion = that.getVersion();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "version", lhsVersion), LocatorUtils.property(thatLocator, "version", rhsVersion), lhsVersion, rhsVersion)) {
                return false;
            }
        }
        {
            String lhsUrl = this.getUrl();
            String rhsUrl = that.getUrl();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "url", lhsUrl), LocatorUtils.property(thatLocator, "url", rhsUrl), lhsUrl, rhsUrl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Routes to the locator form with null locators and the shared JAXB strategy, so both equals
     * methods agree.
     */
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    /**
     * Begins at 1 because no superclass hash exists to build on. Each attribute is then folded in,
     * in the order equals checks them, so equal specifiers produce the same value.
     */
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = 1;
        {
            String theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theVersion = this.getVersion();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "version", theVersion), currentHashCode, theVersion);
        }
        {
            String theUrl = this.getUrl();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "url", theUrl), currentHashCode, theUrl);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    /**
     * Fills a fresh buffer through append, which wraps the fields in the strategy's start and end
     * markers.
     */
    @Override
    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    /**
     * With no superclass fields, the text holds exactly name, version and url, in that order.
     */
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            String theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion);
        }
        {
            String theUrl = this.getUrl();
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        return buffer;
    }

}
