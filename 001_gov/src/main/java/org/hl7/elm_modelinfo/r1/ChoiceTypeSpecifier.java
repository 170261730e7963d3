/*
 * Type specifier naming a choice of other specifiers, bound as repeated choice elements in the
 * elm-modelinfo namespace beneath whatever TypeSpecifier binds. Entries are TypeSpecifier values,
 * which may include further ChoiceTypeSpecifier instances, so choices can nest. equals, hashCode
 * and toString each run the TypeSpecifier version first. The list is created lazily and appended
 * to by the with methods, and everywhere else it is read straight from the field so that an empty
 * list counts as absent.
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
 * A value of one of the listed types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChoiceTypeSpecifier", namespace = "urn:hl7-org:elm-modelinfo:r1", propOrder = {
    "choice"
})
public class ChoiceTypeSpecifier
    extends TypeSpecifier
    implements Equals, HashCode, ToString
{

    // Lists stay null until first read through their getter; equals, hashCode and toString treat an
    // empty list like an absent one.
    @XmlElement(namespace = "urn:hl7-org:elm-modelinfo:r1")
    protected List<TypeSpecifier> choice;

    // Creates the list on the first call and hands back the same list every time after, so changes
    // made through it stay on this object.
    public List<TypeSpecifier> getChoice() {
        if (choice == null) {
            choice = new ArrayList<TypeSpecifier>();
        }
        return this.choice;
    }

    // Appends each argument in order after the existing entries; a null array adds nothing, though
    // null elements are kept.
    public ChoiceTypeSpecifier withChoice(TypeSpecifier... values) {
        if (values!= null) {
            for (TypeSpecifier value: values) {
                getChoice().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection in its iteration order; null adds nothing.
    public ChoiceTypeSpecifier withChoice(Collection<TypeSpecifier> values) {
        if (values!= null) {
            getChoice().addAll(values);
        }
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof rejects null and other kinds of specifier before any field is read.
        if (!(object instanceof ChoiceTypeSpecifier)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The TypeSpecifier comparison runs before the choice list.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ChoiceTypeSpecifier that = ((ChoiceTypeSpecifier) object);
        {
            // Empty and null lists both become null, so new ChoiceTypeSpecifier() equals one whose
            // getChoice() was called with nothing added; non-empty lists go to the strategy as
            // they are.
            List<TypeSpecifier> lhsChoice = (((this.choice!= null)&&(!this.choice.isEmpty()))?this.getChoice():null);
            List<TypeSpecifier> rhsChoice = (((that.choice!= null)&&(!that.choice.isEmpty()))?that.getChoice():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "choice", lhsChoice), LocatorUtils.property(thatLocator, "choice", rhsChoice), lhsChoice, rhsChoice)) {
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
        // Folds choice onto the TypeSpecifier hash after turning an empty list into null, so the
        // hash agrees with equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            List<TypeSpecifier> theChoice = (((this.choice!= null)&&(!this.choice.isEmpty()))?this.getChoice():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "choice", theChoice), currentHashCode, theChoice);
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
        // Uses the default strategy and a null locator, because this object is the root of the
        // text.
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
        super.appendFields(locator, buffer, strategy);
        {
            // An empty list prints like an absent one, as in equals and hashCode.
            List<TypeSpecifier> theChoice = (((this.choice!= null)&&(!this.choice.isEmpty()))?this.getChoice():null);
            strategy.appendField(locator, this, "choice", buffer, theChoice);
        }
        return buffer;
    }

}
