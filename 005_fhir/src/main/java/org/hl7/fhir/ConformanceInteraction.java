/*
 * Holds a code and optional documentation as child elements, in propOrder sequence, on a backbone
 * element that also carries the id, extensions and modifier extensions. Fluent with* methods set
 * the two fields or append extensions and return this. equals, hashCode and appendFields each
 * begin with the superclass result and then walk code and then documentation, so all three rest on
 * the same state. The no-locator overloads supply the JAXB default strategies.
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
 * <p>Java class for Conformance.Interaction complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Conformance.Interaction", propOrder = {
    "code",
    "documentation"
})
public class ConformanceInteraction
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // With field access and no annotation, this field maps to a child element named "code",
    // written before "documentation" as propOrder requires.
    protected TypeRestfulInteraction code;
    // Unqualified String resolves to a type declared in this package, if there is one, ahead of
    // java.lang.String; withId spells out java.lang.String for the id.
    protected String documentation;

    public TypeRestfulInteraction getCode() {
        return code;
    }

    public void setCode(TypeRestfulInteraction value) {
        this.code = value;
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String value) {
        this.documentation = value;
    }

    // Chaining form of setCode; returns this.
    public ConformanceInteraction withCode(TypeRestfulInteraction value) {
        setCode(value);
        return this;
    }

    // Chaining form of setDocumentation; returns this.
    public ConformanceInteraction withDocumentation(String value) {
        setDocumentation(value);
        return this;
    }

    public ConformanceInteraction withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored; otherwise each extension is appended in argument order, after any
    // already present.
    public ConformanceInteraction withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends the collection to the existing extensions; null adds nothing.
    public ConformanceInteraction withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same appending rule as withExtension, but it fills the separate list from
    // getModifierExtension, so the two kinds never mix.
    public ConformanceInteraction withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Appends the collection to the modifier extensions; a null collection is skipped.
    public ConformanceInteraction withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test guards the cast and returns false for null; identity returns true at
    // once. Inherited state is compared before the fields, and code is compared before
    // documentation, so the first mismatch found returns false.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ConformanceInteraction)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ConformanceInteraction that = ((ConformanceInteraction) object);
        {
            TypeRestfulInteraction lhsCode;
            lhsCode = this.getCode();
            TypeRestfulInteraction rhsCode;
            rhsCode = that.getCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        {
            String lhsDocumentation;
            lhsDocumentation = this.getDocumentation();
            String rhsDocumentation;
            rhsDocumentation = that.getDocumentation();
            // documentation is compared only after code has matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "documentation", lhsDocumentation), LocatorUtils.property(thatLocator, "documentation", rhsDocumentation), lhsDocumentation, rhsDocumentation)) {
                return false;
            }
        }
        return true;
    }

    // Null locators and the JAXB equals strategy make Object.equals agree with the strategy-based
    // overload.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds code and then documentation into the superclass hash. The order matters to the result,
    // and these are the same fields that equals uses, which keeps the hash contract.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            TypeRestfulInteraction theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        {
            String theDocumentation;
            theDocumentation = this.getDocumentation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "documentation", theDocumentation), currentHashCode, theDocumentation);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through append with the JAXB to-string strategy into a fresh builder.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Encloses the field output in start and end markers and returns the same buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields, then code, then documentation.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            TypeRestfulInteraction theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        {
            String theDocumentation;
            theDocumentation = this.getDocumentation();
            strategy.appendField(locator, this, "documentation", buffer, theDocumentation);
        }
        return buffer;
    }

}
