/*
 * Holds two text fields, path and expression, on top of the id and extensions from Element, and
 * JAXB binds them to child elements in that order. The with methods set a field or append
 * extensions and return this for chaining. equals, hashCode and toString each run the Element part
 * through super and then path before expression, using jaxb2-basics strategies. The no-argument
 * forms pass the default JAXB strategy and null locators.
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
 * <p>Java class for ActionDefinition.Customization complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionDefinition.Customization", propOrder = {
    "path",
    "expression"
})
public class ActionDefinitionCustomization
    extends Element
    implements Equals, HashCode, ToString
{

    // The unqualified String resolves to a type in this package, if one exists, before
    // java.lang.String, while withId and toString name java.lang.String in full. With no
    // annotation and field access, each field is a child element named after it, in the propOrder
    // listed above.
    protected String path;
    protected String expression;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String value) {
        this.expression = value;
    }

    // Example: new ActionDefinitionCustomization().withPath(p).withExpression(e) sets both fields
    // on one object.
    public ActionDefinitionCustomization withPath(String value) {
        setPath(value);
        return this;
    }

    public ActionDefinitionCustomization withExpression(String value) {
        setExpression(value);
        return this;
    }

    // Sets the inherited id but returns this class's type, so chaining can continue with withPath
    // or withExpression.
    public ActionDefinitionCustomization withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Adds the given extensions in order behind those already held; a null array changes nothing,
    // and repeats are kept.
    public ActionDefinitionCustomization withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Same for a collection: addAll follows its iteration order, and null is skipped.
    public ActionDefinitionCustomization withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or a non-matching class before anything else, and true at once for
    // the same object. Otherwise Element fields must match, then path, then expression, stopping
    // at the first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ActionDefinitionCustomization)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ActionDefinitionCustomization that = ((ActionDefinitionCustomization) object);
        {
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            // Each property gets its own locator pair so the strategy sees which property it is
            // comparing; null handling is left to the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "path", lhsPath), LocatorUtils.property(thatLocator, "path", rhsPath), lhsPath, rhsPath)) {
                return false;
            }
        }
        {
            String lhsExpression;
            lhsExpression = this.getExpression();
            String rhsExpression;
            rhsExpression = that.getExpression();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "expression", lhsExpression), LocatorUtils.property(thatLocator, "expression", rhsExpression), lhsExpression, rhsExpression)) {
                return false;
            }
        }
        return true;
    }

    // Null locators with the default JAXB strategy: a plain comparison without a property path.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Chains the Element hash, then path, then expression through the strategy. Changing this set
    // of fields without changing equals, or the reverse, would break the rule that equal objects
    // hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String thePath;
            thePath = this.getPath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "path", thePath), currentHashCode, thePath);
        }
        {
            String theExpression;
            theExpression = this.getExpression();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "expression", theExpression), currentHashCode, theExpression);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Uses the default JAXB string strategy and a new buffer for each call.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The strategy writes the opening, appendFields the contents, and the strategy the closing, in
    // that order.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Element's fields come before path and expression, because a subclass reuses this through
    // super inside the same frame.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String thePath;
            thePath = this.getPath();
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            String theExpression;
            theExpression = this.getExpression();
            strategy.appendField(locator, this, "expression", buffer, theExpression);
        }
        return buffer;
    }

}
