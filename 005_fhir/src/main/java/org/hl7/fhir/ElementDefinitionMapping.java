/*
 * Holds a mapping of an element definition as a JAXB-bound object: an identity, a language code
 * and the mapping text. These are bound as fields in the order identity, language, map. Fluent
 * with-methods set a value and return the same instance. Equality, hashing and text output all
 * begin with the inherited Element state and then handle these three fields in declaration order
 * through a supplied strategy. The no-argument overloads plug in the shared JAXB strategies and
 * null locators.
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
 * <p>Java class for ElementDefinition.Mapping complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition.Mapping", propOrder = {
    "identity",
    "language",
    "map"
})
public class ElementDefinitionMapping
    extends Element
    implements Equals, HashCode, ToString
{

    protected Id identity;
    protected Code language;
    // Plain text that is stored as given; nothing here interprets it according to the language
    // code.
    protected String map;

    public Id getIdentity() {
        return identity;
    }

    public void setIdentity(Id value) {
        this.identity = value;
    }

    public Code getLanguage() {
        return language;
    }

    public void setLanguage(Code value) {
        this.language = value;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String value) {
        this.map = value;
    }

    // Example: new ElementDefinitionMapping().withIdentity(i).withMap("m") sets two fields, leaves
    // the language null and returns the same mapping.
    public ElementDefinitionMapping withIdentity(Id value) {
        setIdentity(value);
        return this;
    }

    public ElementDefinitionMapping withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    public ElementDefinitionMapping withMap(String value) {
        setMap(value);
        return this;
    }

    // Sets the inherited id and keeps the return type ElementDefinitionMapping, so further mapping
    // setters can follow in the chain.
    public ElementDefinitionMapping withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends rather than replaces, so extensions set earlier are kept. A null array is skipped,
    // and null elements inside a non-null array are added.
    public ElementDefinitionMapping withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection with the same rule, and does nothing for a null collection.
    public ElementDefinitionMapping withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // The type test comes first, so null returns false before the cast. Identity returns true.
    // Otherwise the inherited state is compared, then identity, language and map, returning false
    // at the first mismatch. Example: two mappings with the same identity but languages c and null
    // return false before their maps are compared.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ElementDefinitionMapping)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ElementDefinitionMapping that = ((ElementDefinitionMapping) object);
        {
            Id lhsIdentity;
            lhsIdentity = this.getIdentity();
            Id rhsIdentity;
            rhsIdentity = that.getIdentity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identity", lhsIdentity), LocatorUtils.property(thatLocator, "identity", rhsIdentity), lhsIdentity, rhsIdentity)) {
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
        {
            String lhsMap;
            lhsMap = this.getMap();
            String rhsMap;
            rhsMap = that.getMap();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "map", lhsMap), LocatorUtils.property(thatLocator, "map", rhsMap), lhsMap, rhsMap)) {
                return false;
            }
        }
        return true;
    }

    // Passes the shared JAXBEqualsStrategy with null locators, because no property path needs to
    // be tracked for an ordinary comparison.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds identity, language and map into the parent's hash in the order that equals uses. Both
    // methods must cover the same fields, or equal mappings could produce different hashes.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Id theIdentity;
            theIdentity = this.getIdentity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identity", theIdentity), currentHashCode, theIdentity);
        }
        {
            Code theLanguage;
            theLanguage = this.getLanguage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "language", theLanguage), currentHashCode, theLanguage);
        }
        {
            String theMap;
            theMap = this.getMap();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "map", theMap), currentHashCode, theMap);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Produces the text by running append on a new buffer with the shared JAXBToStringStrategy.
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

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The parent's fields are written first, followed by identity, language and map.
        super.appendFields(locator, buffer, strategy);
        {
            Id theIdentity;
            theIdentity = this.getIdentity();
            strategy.appendField(locator, this, "identity", buffer, theIdentity);
        }
        {
            Code theLanguage;
            theLanguage = this.getLanguage();
            strategy.appendField(locator, this, "language", buffer, theLanguage);
        }
        {
            String theMap;
            theMap = this.getMap();
            strategy.appendField(locator, this, "map", buffer, theMap);
        }
        return buffer;
    }

}
