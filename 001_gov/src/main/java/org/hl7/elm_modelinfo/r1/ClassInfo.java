/*
 * Class description bound to XML: a repeated element child list plus seven attributes, layered on
 * TypeInfo. The attribute with methods overwrite one value and return this, while the element with
 * methods append to a lazily created list. equals runs the TypeInfo check, then compares element
 * and each attribute in declaration order, returning false at the first mismatch. hashCode folds
 * the same fields in the same order onto the TypeInfo hash, and appendFields prints them in that
 * order too. Outside the getter, the element field is read directly, and an empty list is treated
 * as null.
 */
package org.hl7.elm_modelinfo.r1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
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
 * A structured type of the model with its named elements. A retrievable class can be the subject of a
 * retrieve, which filters on the primary code path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClassInfo", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "element"
})
@XmlSeeAlso({
    // Puts ProfileInfo in the same JAXB context, so documents that name it by xsi:type can be
    // bound whenever this class is.
    ProfileInfo.class
})
public class ClassInfo
    extends TypeInfo
    implements Equals, HashCode, ToString
{

    // Lists stay null until first read through their getter; equals, hashCode and toString treat an
    // empty list like an absent one.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected List<ClassInfoElement> element;
    // Each attribute field is null when its attribute is missing and is then left out on output;
    // no default is filled in.
    @XmlAttribute(name = "namespace")
    protected String namespace;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "identifier")
    protected String identifier;
    @XmlAttribute(name = "label")
    protected String label;
    @XmlAttribute(name = "target")
    protected String target;
    // Boxed so that absence stays distinct from false; unboxing the result of isRetrievable to
    // boolean throws NullPointerException when the attribute was missing.
    @XmlAttribute(name = "retrievable")
    protected Boolean retrievable;
    @XmlAttribute(name = "primaryCodePath")
    protected String primaryCodePath;

    // Creates the list lazily and returns the live list; changes go straight into this object, and
    // there is no setter to replace it.
    public List<ClassInfoElement> getElement() {
        if (element == null) {
            element = new ArrayList<ClassInfoElement>();
        }
        return this.element;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String value) {
        this.namespace = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String value) {
        this.identifier = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String value) {
        this.target = value;
    }

    // Named with "is" because the type is Boolean; it returns null, not false, when the flag is
    // unset.
    public Boolean isRetrievable() {
        return retrievable;
    }

    public void setRetrievable(Boolean value) {
        this.retrievable = value;
    }

    public String getPrimaryCodePath() {
        return primaryCodePath;
    }

    public void setPrimaryCodePath(String value) {
        this.primaryCodePath = value;
    }

    // Appends each value after the existing entries; for example, withElement(a, b) on a list
    // holding [c] leaves [c, a, b]. A null array changes nothing.
    public ClassInfo withElement(ClassInfoElement... values) {
        if (values!= null) {
            for (ClassInfoElement value: values) {
                getElement().add(value);
            }
        }
        return this;
    }

    // Collection form of the append; null adds nothing and the existing entries stay.
    public ClassInfo withElement(Collection<ClassInfoElement> values) {
        if (values!= null) {
            getElement().addAll(values);
        }
        return this;
    }

    // The attribute with methods replace the stored value, unlike the element ones that add to the
    // list; passing null clears the attribute.
    public ClassInfo withNamespace(String value) {
        setNamespace(value);
        return this;
    }

    public ClassInfo withName(String value) {
        setName(value);
        return this;
    }

    public ClassInfo withIdentifier(String value) {
        setIdentifier(value);
        return this;
    }

    public ClassInfo withLabel(String value) {
        setLabel(value);
        return this;
    }

    public ClassInfo withTarget(String value) {
        setTarget(value);
        return this;
    }

    // withRetrievable(null) returns the flag to the missing state rather than setting it to false.
    public ClassInfo withRetrievable(Boolean value) {
        setRetrievable(value);
        return this;
    }

    public ClassInfo withPrimaryCodePath(String value) {
        setPrimaryCodePath(value);
        return this;
    }

    // Overridden so that chaining on a ClassInfo keeps the ClassInfo type.
    @Override
    public ClassInfo withBaseType(String value) {
        setBaseType(value);
        return this;
    }

    @Override
    public ClassInfo withBaseTypeSpecifier(TypeSpecifier value) {
        setBaseTypeSpecifier(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Rejects null and other TypeInfo kinds first; without this test the cast below could
        // fail.
        if (!(object instanceof ClassInfo)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited TypeInfo fields are compared before any ClassInfo field.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClassInfo that = ((ClassInfo) object);
        {
            // Reading the field avoids creating a list, and empty and null both map to null, so a
            // ClassInfo given no elements equals one whose getElement was called and left empty.
            List<ClassInfoElement> lhsElement = (((this.element!= null)&&(!this.element.isEmpty()))?this.getElement():null);
            List<ClassInfoElement> rhsElement = (((that.element!= null)&&(!that.element.isEmpty()))?that.getElement():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "element", lhsElement), LocatorUtils.property(thatLocator, "element", rhsElement), lhsElement, rhsElement)) {
                return false;
            }
        }
        {
            // The attributes follow in declaration order, and each block exits on the first
            // difference, so later attributes go unchecked.
            String lhsNamespace = this.getNamespace();
            String rhsNamespace = that.getNamespace();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "namespace", lhsNamespace), LocatorUtils.property(thatLocator, "namespace", rhsNamespace), lhsNamespace, rhsNamespace)) {
                return false;
            }
        }
        {
            String lhsName = this.getName();
            String rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            String lhsIdentifier = this.getIdentifier();
            String rhsIdentifier = that.getIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            String lhsLabel = this.getLabel();
            String rhsLabel = that.getLabel();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "label", lhsLabel), LocatorUtils.property(thatLocator, "label", rhsLabel), lhsLabel, rhsLabel)) {
                return false;
            }
        }
        {
            String lhsTarget = this.getTarget();
            String rhsTarget = that.getTarget();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "target", lhsTarget), LocatorUtils.property(thatLocator, "target", rhsTarget), lhsTarget, rhsTarget)) {
                return false;
            }
        }
        {
            // null and Boolean.FALSE reach the strategy unchanged; no default turns a missing flag
            // into false.
            Boolean lhsRetrievable = this.isRetrievable();
            Boolean rhsRetrievable = that.isRetrievable();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "retrievable", lhsRetrievable), LocatorUtils.property(thatLocator, "retrievable", rhsRetrievable), lhsRetrievable, rhsRetrievable)) {
                return false;
            }
        }
        {
            String lhsPrimaryCodePath = this.getPrimaryCodePath();
            String rhsPrimaryCodePath = that.getPrimaryCodePath();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "primaryCodePath", lhsPrimaryCodePath), LocatorUtils.property(thatLocator, "primaryCodePath", rhsPrimaryCodePath), lhsPrimaryCodePath, rhsPrimaryCodePath)) {
                return false;
            }
        }
        // Every field matched.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the TypeInfo hash and folds in element and then each attribute, in the order
        // equals checks them, so equal objects hash equal.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            // Uses the same empty-to-null rule as equals, so an untouched list and an empty one
            // feed the same null into the hash.
            List<ClassInfoElement> theElement = (((this.element!= null)&&(!this.element.isEmpty()))?this.getElement():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "element", theElement), currentHashCode, theElement);
        }
        {
            String theNamespace = this.getNamespace();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "namespace", theNamespace), currentHashCode, theNamespace);
        }
        {
            String theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theIdentifier = this.getIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            String theLabel = this.getLabel();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "label", theLabel), currentHashCode, theLabel);
        }
        {
            String theTarget = this.getTarget();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "target", theTarget), currentHashCode, theTarget);
        }
        {
            // A null flag is hashed as null, not as false.
            Boolean theRetrievable = this.isRetrievable();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "retrievable", theRetrievable), currentHashCode, theRetrievable);
        }
        {
            String thePrimaryCodePath = this.getPrimaryCodePath();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "primaryCodePath", thePrimaryCodePath), currentHashCode, thePrimaryCodePath);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Uses the default JAXB strategy with a null locator as the root of the computation.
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
        // Wraps the field output in the strategy's start and end markers for this object.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // TypeInfo's fields print first, then element and the attributes in declaration order.
        super.appendFields(locator, buffer, strategy);
        {
            // An empty list prints as null, consistent with equals and hashCode.
            List<ClassInfoElement> theElement = (((this.element!= null)&&(!this.element.isEmpty()))?this.getElement():null);
            strategy.appendField(locator, this, "element", buffer, theElement);
        }
        {
            String theNamespace = this.getNamespace();
            strategy.appendField(locator, this, "namespace", buffer, theNamespace);
        }
        {
            String theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theIdentifier = this.getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            String theLabel = this.getLabel();
            strategy.appendField(locator, this, "label", buffer, theLabel);
        }
        {
            String theTarget = this.getTarget();
            strategy.appendField(locator, this, "target", buffer, theTarget);
        }
        {
            // Passed as stored, so a missing flag is not shown as false.
            Boolean theRetrievable = this.isRetrievable();
            strategy.appendField(locator, this, "retrievable", buffer, theRetrievable);
        }
        {
            String thePrimaryCodePath = this.getPrimaryCodePath();
            strategy.appendField(locator, this, "primaryCodePath", buffer, thePrimaryCodePath);
        }
        return buffer;
    }

}
