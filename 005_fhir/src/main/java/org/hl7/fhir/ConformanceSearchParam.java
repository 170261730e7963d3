/*
 * Holds one search parameter entry: four single fields (name, definition, type, documentation) and
 * three repeating lists (target, modifier, chain), bound as XML child elements in propOrder
 * sequence. The lists are created lazily by their getters, which return the live list, so the
 * with* methods and callers add through those getters. equals, hashCode and appendFields read the
 * list fields directly and treat an empty list like a missing one. So merely calling a getter
 * never changes equality, hash or text output. Each of those methods starts from the superclass
 * result and then walks the seven properties in the same order.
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
 * <p>Java class for Conformance.SearchParam complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Conformance.SearchParam", propOrder = {
    "name",
    "definition",
    "type",
    "documentation",
    "target",
    "modifier",
    "chain"
})
public class ConformanceSearchParam
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Under field access each unannotated field becomes a child element named after it, written in
    // propOrder sequence. Unqualified String resolves to a type declared in this package, if one
    // exists, ahead of java.lang.String.
    protected String name;
    protected Uri definition;
    protected SearchParamType type;
    protected String documentation;
    // Stays null until getTarget first runs, which a with-target call also triggers.
    protected java.util.List<Code> target;
    // Also created on demand, by getModifier.
    protected java.util.List<SearchModifierCode> modifier;
    // Also created on demand, by getChain.
    protected java.util.List<String> chain;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Uri getDefinition() {
        return definition;
    }

    public void setDefinition(Uri value) {
        this.definition = value;
    }

    public SearchParamType getType() {
        return type;
    }

    public void setType(SearchParamType value) {
        this.type = value;
    }

    public String getDocumentation() {
        return documentation;
    }

    public void setDocumentation(String value) {
        this.documentation = value;
    }

    // Creates the list on the first call and returns the field itself, not a copy, so adding to or
    // clearing the result changes this object. The class has no setTarget, so the returned list is
    // how targets are replaced.
    public java.util.List<Code> getTarget() {
        if (target == null) {
            target = new ArrayList<Code>();
        }
        return this.target;
    }

    // Same lazy creation and live-list return as getTarget.
    public java.util.List<SearchModifierCode> getModifier() {
        if (modifier == null) {
            modifier = new ArrayList<SearchModifierCode>();
        }
        return this.modifier;
    }

    // Same lazy creation and live-list return as getTarget.
    public java.util.List<String> getChain() {
        if (chain == null) {
            chain = new ArrayList<String>();
        }
        return this.chain;
    }

    public ConformanceSearchParam withName(String value) {
        setName(value);
        return this;
    }

    public ConformanceSearchParam withDefinition(Uri value) {
        setDefinition(value);
        return this;
    }

    public ConformanceSearchParam withType(SearchParamType value) {
        setType(value);
        return this;
    }

    public ConformanceSearchParam withDocumentation(String value) {
        setDocumentation(value);
        return this;
    }

    // A null array is ignored; otherwise each code is appended after the existing targets. Because
    // it goes through getTarget, the first call creates the list.
    public ConformanceSearchParam withTarget(Code... values) {
        if (values!= null) {
            for (Code value: values) {
                getTarget().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection to the targets; null adds nothing.
    public ConformanceSearchParam withTarget(Collection<Code> values) {
        if (values!= null) {
            getTarget().addAll(values);
        }
        return this;
    }

    // Appends each modifier in argument order, after any already present; a null array is skipped.
    public ConformanceSearchParam withModifier(SearchModifierCode... values) {
        if (values!= null) {
            for (SearchModifierCode value: values) {
                getModifier().add(value);
            }
        }
        return this;
    }

    // Collection form of withModifier; a null collection leaves the list as it is.
    public ConformanceSearchParam withModifier(Collection<SearchModifierCode> values) {
        if (values!= null) {
            getModifier().addAll(values);
        }
        return this;
    }

    // Appends each chain entry in argument order; a null array is skipped.
    public ConformanceSearchParam withChain(String... values) {
        if (values!= null) {
            for (String value: values) {
                getChain().add(value);
            }
        }
        return this;
    }

    // Collection form of withChain; null is ignored.
    public ConformanceSearchParam withChain(Collection<String> values) {
        if (values!= null) {
            getChain().addAll(values);
        }
        return this;
    }

    // Sets the inherited id and returns this type so that chaining continues.
    public ConformanceSearchParam withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends extensions after any existing ones; a null array adds nothing.
    public ConformanceSearchParam withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ConformanceSearchParam withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Appends to the modifier-extension list, which is separate from the plain extensions.
    public ConformanceSearchParam withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ConformanceSearchParam withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test returns false for null before the cast, and identity returns true at
    // once. After the superclass check, the scalars are compared and then the lists; the first
    // mismatch returns false.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ConformanceSearchParam)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ConformanceSearchParam that = ((ConformanceSearchParam) object);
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
            Uri lhsDefinition;
            lhsDefinition = this.getDefinition();
            Uri rhsDefinition;
            rhsDefinition = that.getDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "definition", lhsDefinition), LocatorUtils.property(thatLocator, "definition", rhsDefinition), lhsDefinition, rhsDefinition)) {
                return false;
            }
        }
        {
            SearchParamType lhsType;
            lhsType = this.getType();
            SearchParamType rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            String lhsDocumentation;
            lhsDocumentation = this.getDocumentation();
            String rhsDocumentation;
            rhsDocumentation = that.getDocumentation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "documentation", lhsDocumentation), LocatorUtils.property(thatLocator, "documentation", rhsDocumentation), lhsDocumentation, rhsDocumentation)) {
                return false;
            }
        }
        {
            java.util.List<Code> lhsTarget;
            // Reads the field rather than the getter, so comparing never creates a list. An empty
            // list becomes null. Example: instance A never touched target (null), and instance B
            // called getTarget() but added nothing (empty). Both pass null here and compare equal.
            lhsTarget = ((this.target!= null)&&(!this.target.isEmpty()))?this.getTarget():null;
            java.util.List<Code> rhsTarget;
            rhsTarget = ((that.target!= null)&&(!that.target.isEmpty()))?that.getTarget():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "target", lhsTarget), LocatorUtils.property(thatLocator, "target", rhsTarget), lhsTarget, rhsTarget)) {
                return false;
            }
        }
        {
            java.util.List<SearchModifierCode> lhsModifier;
            // The same rule applies to modifier: null and empty count as the same.
            lhsModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty()))?this.getModifier():null;
            java.util.List<SearchModifierCode> rhsModifier;
            rhsModifier = ((that.modifier!= null)&&(!that.modifier.isEmpty()))?that.getModifier():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "modifier", lhsModifier), LocatorUtils.property(thatLocator, "modifier", rhsModifier), lhsModifier, rhsModifier)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsChain;
            // The same rule applies to chain.
            lhsChain = ((this.chain!= null)&&(!this.chain.isEmpty()))?this.getChain():null;
            java.util.List<String> rhsChain;
            rhsChain = ((that.chain!= null)&&(!that.chain.isEmpty()))?that.getChain():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "chain", lhsChain), LocatorUtils.property(thatLocator, "chain", rhsChain), lhsChain, rhsChain)) {
                return false;
            }
        }
        return true;
    }

    // Uses null locators and the JAXB equals strategy, so Object.equals gives the same result as
    // the full comparison above.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds in the superclass hash, then the seven properties in the same order as equals. Empty
    // lists count as null, so A and B from the target example also get the same hash.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            Uri theDefinition;
            theDefinition = this.getDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "definition", theDefinition), currentHashCode, theDefinition);
        }
        {
            SearchParamType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            String theDocumentation;
            theDocumentation = this.getDocumentation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "documentation", theDocumentation), currentHashCode, theDocumentation);
        }
        {
            java.util.List<Code> theTarget;
            // Reads the field directly, as equals does, so hashing never creates the list.
            theTarget = ((this.target!= null)&&(!this.target.isEmpty()))?this.getTarget():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "target", theTarget), currentHashCode, theTarget);
        }
        {
            java.util.List<SearchModifierCode> theModifier;
            theModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty()))?this.getModifier():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "modifier", theModifier), currentHashCode, theModifier);
        }
        {
            java.util.List<String> theChain;
            theChain = ((this.chain!= null)&&(!this.chain.isEmpty()))?this.getChain():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "chain", theChain), currentHashCode, theChain);
        }
        return currentHashCode;
    }

    // Calls the locator-taking form with the JAXB hash strategy and no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through append with the JAXB to-string strategy and a new builder.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Encloses the field output in start and end markers and returns the buffer it was given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes inherited fields, then the four scalars, then the three lists in declaration order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            Uri theDefinition;
            theDefinition = this.getDefinition();
            strategy.appendField(locator, this, "definition", buffer, theDefinition);
        }
        {
            SearchParamType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theDocumentation;
            theDocumentation = this.getDocumentation();
            strategy.appendField(locator, this, "documentation", buffer, theDocumentation);
        }
        {
            java.util.List<Code> theTarget;
            // An empty target list is written as null, so it prints the same as a target list that
            // was never created.
            theTarget = ((this.target!= null)&&(!this.target.isEmpty()))?this.getTarget():null;
            strategy.appendField(locator, this, "target", buffer, theTarget);
        }
        {
            java.util.List<SearchModifierCode> theModifier;
            theModifier = ((this.modifier!= null)&&(!this.modifier.isEmpty()))?this.getModifier():null;
            strategy.appendField(locator, this, "modifier", buffer, theModifier);
        }
        {
            java.util.List<String> theChain;
            theChain = ((this.chain!= null)&&(!this.chain.isEmpty()))?this.getChain():null;
            strategy.appendField(locator, this, "chain", buffer, theChain);
        }
        return buffer;
    }

}
