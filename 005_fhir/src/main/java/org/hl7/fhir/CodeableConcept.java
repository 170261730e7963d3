/*
 * Represents a concept as a list of Coding entries plus a text value, bound to XML with the coding
 * elements before text, as propOrder requires. The getter creates the coding list lazily. equals,
 * hashCode and appendFields read the field directly and pass null both when the list is missing
 * and when it is empty, so those two states behave the same. Each of these operations runs the
 * superclass version, then handles coding, then text.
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
 * <p>Java class for CodeableConcept complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CodeableConcept", propOrder = {
    "coding",
    "text"
})
public class CodeableConcept
    extends Element
    implements Equals, HashCode, ToString
{

    // Stays null until getCoding is first called; code that must not create the list as a side
    // effect reads this field directly.
    protected java.util.List<Coding> coding;
    protected String text;

    // Never returns null: the first call replaces a null field with an empty ArrayList. The list
    // returned is the field itself, so adding or removing through it changes this object.
    public java.util.List<Coding> getCoding() {
        if (coding == null) {
            coding = new ArrayList<Coding>();
        }
        return this.coding;
    }

    public String getText() {
        return text;
    }

    // Replaces the text outright; passing null clears it.
    public void setText(String value) {
        this.text = value;
    }

    // Appends each coding in argument order to the live list, creating the list first if needed; a
    // null array leaves the object unchanged.
    public CodeableConcept withCoding(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getCoding().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection through addAll on the live list; a null collection is ignored.
    public CodeableConcept withCoding(Collection<Coding> values) {
        if (values!= null) {
            getCoding().addAll(values);
        }
        return this;
    }

    public CodeableConcept withText(String value) {
        setText(value);
        return this;
    }

    // Calls the inherited setId and returns this as CodeableConcept so a chain keeps the subtype.
    public CodeableConcept withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public CodeableConcept withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public CodeableConcept withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Rejects null and other types first, accepts the same reference, and requires the inherited
    // fields to match. Only then are coding and text compared, in that order, stopping at the
    // first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof CodeableConcept)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final CodeableConcept that = ((CodeableConcept) object);
        {
            java.util.List<Coding> lhsCoding;
            // Example: one concept whose list was never created and another whose getCoding was
            // called but left empty both map to null here, so they count as equal on coding.
            // Checking the field rather than calling the getter keeps equals from creating a list
            // on either object.
            lhsCoding = ((this.coding!= null)&&(!this.coding.isEmpty()))?this.getCoding():null;
            java.util.List<Coding> rhsCoding;
            rhsCoding = ((that.coding!= null)&&(!that.coding.isEmpty()))?that.getCoding():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coding", lhsCoding), LocatorUtils.property(thatLocator, "coding", rhsCoding), lhsCoding, rhsCoding)) {
                return false;
            }
        }
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            // Reached only when the codings matched; text decides the final result.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Builds on the superclass hash, then folds in coding and then text, each step feeding the
    // running number to the strategy.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Coding> theCoding;
            // Maps empty to null exactly as equals does, so the two concepts from the equals
            // example also get the same hash.
            theCoding = ((this.coding!= null)&&(!this.coding.isEmpty()))?this.getCoding():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coding", theCoding), currentHashCode, theCoding);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through append into a new buffer using the shared JAXB to-string strategy.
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

    // Writes inherited fields, then coding, then text. A missing list and an empty list both reach
    // the strategy as null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Coding> theCoding;
            theCoding = ((this.coding!= null)&&(!this.coding.isEmpty()))?this.getCoding():null;
            strategy.appendField(locator, this, "coding", buffer, theCoding);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        return buffer;
    }

}
