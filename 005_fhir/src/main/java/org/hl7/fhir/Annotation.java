/*
 * Holds a note with four optional parts on top of the Element base: an author given either as a
 * Reference or as a string, a DateTime and a text. JAXB writes them in the order listed in
 * propOrder. Each part has a plain setter and a chainable with-method that return or change this
 * same instance. Equals, hashCode and toString start with the parent's state and then walk the
 * four fields in the same order, so all three methods treat the same set of fields.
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
 * <p>Java class for Annotation complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Annotation", propOrder = {
    "authorReference",
    "authorString",
    "time",
    "text"
})
public class Annotation
    extends Element
    implements Equals, HashCode, ToString
{

    // The order of these fields matches propOrder, which fixes the element order in the XML. All
    // four may be null.
    protected Reference authorReference;
    // Kept separately from authorReference. Setting one does not clear the other, so both can be
    // present at once.
    protected String authorString;
    // Held as the package's own DateTime type rather than a java.time value. Any conversion
    // happens outside this class.
    protected DateTime time;
    protected String text;

    public Reference getAuthorReference() {
        return authorReference;
    }

    public void setAuthorReference(Reference value) {
        this.authorReference = value;
    }

    public String getAuthorString() {
        return authorString;
    }

    public void setAuthorString(String value) {
        this.authorString = value;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime value) {
        this.time = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    // The with-methods each call the matching setter and return this. For example, new
    // Annotation().withText(t).withTime(d) sets two fields in one expression.
    public Annotation withAuthorReference(Reference value) {
        setAuthorReference(value);
        return this;
    }

    public Annotation withAuthorString(String value) {
        setAuthorString(value);
        return this;
    }

    public Annotation withTime(DateTime value) {
        setTime(value);
        return this;
    }

    public Annotation withText(String value) {
        setText(value);
        return this;
    }

    public Annotation withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Does nothing for a null array. Otherwise it appends each extension in the order given to the
    // list inherited from Element.
    public Annotation withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection form. A null collection is ignored and the current extensions are kept.
    public Annotation withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null or non-Annotation argument fails here, before the identity check or any field
        // access.
        if (!(object instanceof Annotation)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields must agree before the four own fields are checked.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Annotation that = ((Annotation) object);
        {
            Reference lhsAuthorReference;
            lhsAuthorReference = this.getAuthorReference();
            Reference rhsAuthorReference;
            rhsAuthorReference = that.getAuthorReference();
            // Each block compares one field through the strategy and returns false at the first
            // mismatch. The order is authorReference, authorString, time, text. Each locator
            // carries the property name so a strategy can report where the objects differ.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "authorReference", lhsAuthorReference), LocatorUtils.property(thatLocator, "authorReference", rhsAuthorReference), lhsAuthorReference, rhsAuthorReference)) {
                return false;
            }
        }
        {
            String lhsAuthorString;
            lhsAuthorString = this.getAuthorString();
            String rhsAuthorString;
            rhsAuthorString = that.getAuthorString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "authorString", lhsAuthorString), LocatorUtils.property(thatLocator, "authorString", rhsAuthorString), lhsAuthorString, rhsAuthorString)) {
                return false;
            }
        }
        {
            DateTime lhsTime;
            lhsTime = this.getTime();
            DateTime rhsTime;
            rhsTime = that.getTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "time", lhsTime), LocatorUtils.property(thatLocator, "time", rhsTime), lhsTime, rhsTime)) {
                return false;
            }
        }
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            // Reached only after the first three fields matched. The method returns true only when
            // all four match.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        return true;
    }

    // Runs the locator-based comparison with the JAXB default strategy and no locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the hash with the parent's result. Each block then feeds the running value and one
        // field into the strategy, in the same order as equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Reference theAuthorReference;
            theAuthorReference = this.getAuthorReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "authorReference", theAuthorReference), currentHashCode, theAuthorReference);
        }
        {
            String theAuthorString;
            theAuthorString = this.getAuthorString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "authorString", theAuthorString), currentHashCode, theAuthorString);
        }
        {
            DateTime theTime;
            theTime = this.getTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "time", theTime), currentHashCode, theTime);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        // The result depends on all four fields plus inherited state, the same set that equals
        // compares.
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Creates a new buffer and fills it through append with the JAXB default strategy and a null
    // locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the strategy's opening marker, the fields and the closing marker, then returns the
    // same buffer for an enclosing object to continue.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then the four own fields in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            Reference theAuthorReference;
            theAuthorReference = this.getAuthorReference();
            strategy.appendField(locator, this, "authorReference", buffer, theAuthorReference);
        }
        {
            String theAuthorString;
            theAuthorString = this.getAuthorString();
            strategy.appendField(locator, this, "authorString", buffer, theAuthorString);
        }
        {
            DateTime theTime;
            theTime = this.getTime();
            strategy.appendField(locator, this, "time", buffer, theTime);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        return buffer;
    }

}
