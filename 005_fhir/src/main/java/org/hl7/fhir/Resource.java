/*
 * Forms an XML-bound base type with four optional fields, id, meta, implicitRules and language,
 * each held as a typed object rather than a raw string. JAXB binds the fields directly and writes
 * them as child elements in the declared propOrder. Plain setters are paired with fluent with*
 * variants that return the same instance for chaining. It extends no class of its own, so equals,
 * hashCode and appendFields do the full work here instead of calling a parent. Each visits the
 * four fields in the same order through a jaxb2-commons strategy, which keeps equality, hashing
 * and printing consistent.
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
 * <p>Java class for Resource complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resource", propOrder = {
    "id",
    "meta",
    "implicitRules",
    "language"
})
public class Resource
    implements Equals, HashCode, ToString
{

    // All four fields are plain references with no default value, so a new instance starts with
    // every one of them null.
    protected Id id;
    protected Meta meta;
    protected Uri implicitRules;
    protected Code language;

    public Id getId() {
        return id;
    }

    public void setId(Id value) {
        this.id = value;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta value) {
        this.meta = value;
    }

    public Uri getImplicitRules() {
        return implicitRules;
    }

    public void setImplicitRules(Uri value) {
        this.implicitRules = value;
    }

    public Code getLanguage() {
        return language;
    }

    public void setLanguage(Code value) {
        this.language = value;
    }

    // Takes an Id object rather than a String, and returns this so it can be chained with the
    // other with* methods.
    public Resource withId(Id value) {
        setId(value);
        return this;
    }

    public Resource withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    public Resource withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    public Resource withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Rejects null and unrelated types first; a subclass instance passes this check and is
        // then compared only on these four fields.
        if (!(object instanceof Resource)) {
            return false;
        }
        // Identity shortcut; it only runs after the type test, so it never sees null.
        if (this == object) {
            return true;
        }
        // There is no parent equals to call here; the comparison goes straight to the fields and
        // returns false at the first one the strategy rejects.
        final Resource that = ((Resource) object);
        {
            Id lhsId;
            lhsId = this.getId();
            Id rhsId;
            rhsId = that.getId();
            // The strategy compares the two Id objects, with locators that record the id property
            // on each side.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "id", lhsId), LocatorUtils.property(thatLocator, "id", rhsId), lhsId, rhsId)) {
                return false;
            }
        }
        {
            Meta lhsMeta;
            lhsMeta = this.getMeta();
            Meta rhsMeta;
            rhsMeta = that.getMeta();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "meta", lhsMeta), LocatorUtils.property(thatLocator, "meta", rhsMeta), lhsMeta, rhsMeta)) {
                return false;
            }
        }
        {
            Uri lhsImplicitRules;
            lhsImplicitRules = this.getImplicitRules();
            Uri rhsImplicitRules;
            rhsImplicitRules = that.getImplicitRules();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "implicitRules", lhsImplicitRules), LocatorUtils.property(thatLocator, "implicitRules", rhsImplicitRules), lhsImplicitRules, rhsImplicitRules)) {
                return false;
            }
        }
        {
            Code lhsLanguage;
            lhsLanguage = this.getLanguage();
            Code rhsLanguage;
            rhsLanguage = that.getLanguage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "language", lhsLanguage), LocatorUtils.property(thatLocator, "language", rhsLanguage), lhsLanguage, rhsLanguage)) {
                return false;
            }
        }
        return true;
    }

    // Runs the full comparison with the shared JAXBEqualsStrategy and null locators, so no
    // property path is tracked.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The seed is a constant 1 because there is no parent hash to start from; id, meta,
        // implicitRules and language are then folded in one after another.
        int currentHashCode = 1;
        {
            Id theId;
            theId = this.getId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "id", theId), currentHashCode, theId);
        }
        {
            Meta theMeta;
            theMeta = this.getMeta();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "meta", theMeta), currentHashCode, theMeta);
        }
        {
            Uri theImplicitRules;
            theImplicitRules = this.getImplicitRules();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "implicitRules", theImplicitRules), currentHashCode, theImplicitRules);
        }
        {
            Code theLanguage;
            theLanguage = this.getLanguage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "language", theLanguage), currentHashCode, theLanguage);
        }
        // Covers the same four fields that equals compares, so resources that compare equal get
        // the same hash.
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text by passing a fresh buffer to append, with the JAXB string strategy and no
    // locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening, then appendFields adds the four fields, then the closing;
    // the caller's buffer is returned.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // There is no parent call, so these four fields are written first, before anything a subclass
    // appends after calling this method.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            Id theId;
            theId = this.getId();
            strategy.appendField(locator, this, "id", buffer, theId);
        }
        {
            Meta theMeta;
            theMeta = this.getMeta();
            strategy.appendField(locator, this, "meta", buffer, theMeta);
        }
        {
            Uri theImplicitRules;
            theImplicitRules = this.getImplicitRules();
            strategy.appendField(locator, this, "implicitRules", buffer, theImplicitRules);
        }
        {
            Code theLanguage;
            theLanguage = this.getLanguage();
            strategy.appendField(locator, this, "language", buffer, theLanguage);
        }
        return buffer;
    }

}
