/*
 * Holds a tuple type description for JAXB XML binding: the base-type fields inherited from
 * TypeInfo plus an ordered list of element descriptions. The list is created lazily by getElement
 * and filled through it or through the fluent withElement overloads, which return this so calls
 * chain. Equality, hashing and printing first run the TypeInfo versions over the base fields. They
 * then fold in the element list through the same jaxb2-commons strategy, so an object whose list
 * was only read still matches one whose list was never touched.
 */
package org.hl7.elm_modelinfo.r1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 * A tuple type with its named elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TupleTypeInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "element"
})
public class TupleTypeInfo
    extends TypeInfo
    implements Equals, HashCode, ToString
{

    // Lists stay null until first read through their getter; equals, hashCode and toString treat an
    // empty list like an absent one.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected List<TupleTypeInfoElement> element;

    // Returns the live list, so callers add or remove elements on it directly; the first call
    // replaces a null field with an empty list that stays attached to this object.
    public List<TupleTypeInfoElement> getElement() {
        if (element == null) {
            element = new ArrayList<TupleTypeInfoElement>();
        }
        return this.element;
    }

    // A null array adds nothing, while null entries inside a non-null array are added as they are;
    // entries go after any existing ones rather than replacing them.
    public TupleTypeInfo withElement(TupleTypeInfoElement... values) {
        if (values!= null) {
            for (TupleTypeInfoElement value: values) {
                getElement().add(value);
            }
        }
        return this;
    }

    // Adds the collection's entries in its iteration order after the existing ones; a null
    // collection is ignored.
    public TupleTypeInfo withElement(Collection<TupleTypeInfoElement> values) {
        if (values!= null) {
            getElement().addAll(values);
        }
        return this;
    }

    // Overridden so that chaining on a TupleTypeInfo keeps the TupleTypeInfo type.
    @Override
    public TupleTypeInfo withBaseType(String value) {
        setBaseType(value);
        return this;
    }

    @Override
    public TupleTypeInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes before the identity test, so null and objects of other classes
        // return false at once.
        if (!(object instanceof TupleTypeInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // TypeInfo compares baseType and baseTypeSpecifier before the list is looked at, and a
        // mismatch there ends the comparison.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final TupleTypeInfo that = ((TupleTypeInfo) object);
        {
            // Reads the field directly first so that comparing never creates a list; an empty list
            // and null both become null here, which makes them equal to each other.
            List<TupleTypeInfoElement> lhsElement = (((this.element!= null)&&(!this.element.isEmpty()))?this.getElement():null);
            List<TupleTypeInfoElement> rhsElement = (((that.element!= null)&&(!that.element.isEmpty()))?that.getElement():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "element", lhsElement), LocatorUtils.property(thatLocator, "element", rhsElement), lhsElement, rhsElement)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the hash with the TypeInfo hash of the base fields, then folds the list into it.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            // Same empty-as-null rule as equals, so equal objects keep equal hashes: a null list
            // and an empty one both hash as null.
            List<TupleTypeInfoElement> theElement = (((this.element!= null)&&(!this.element.isEmpty()))?this.getElement():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "element", theElement), currentHashCode, theElement);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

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

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Base fields are printed first, then the element list, with an empty list shown as null.
        super.appendFields(locator, buffer, strategy);
        {
            List<TupleTypeInfoElement> theElement = (((this.element!= null)&&(!this.element.isEmpty()))?this.getElement():null);
            strategy.appendField(locator, this, "element", buffer, theElement);
        }
        return buffer;
    }

}
