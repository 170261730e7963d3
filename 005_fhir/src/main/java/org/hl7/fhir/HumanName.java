/*
 * Holds a person's name as a use code, a free-text form, four repeating string lists for family,
 * given, prefix and suffix parts, and an optional Period, written as child elements in propOrder
 * sequence. It extends Element, so it carries an id and extensions but no modifier extensions. The
 * four lists follow one pattern: each is created empty on its first get, has no setter, and is
 * filled through the returned list or through with* methods that append. equals, hashCode and
 * appendFields visit the superclass and then the seven fields in one fixed order, treating a null
 * list and an empty list as the same.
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
 * <p>Java class for HumanName complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HumanName", propOrder = {
    "use",
    "text",
    "family",
    "given",
    "prefix",
    "suffix",
    "period"
})
public class HumanName
    extends Element
    implements Equals, HashCode, ToString
{

    // Null means no use code was given; it is compared through the strategy like every other
    // field.
    protected NameUse use;
    protected String text;
    // Like the three lists below it, this stays null until its getter runs, so code that reads the
    // field directly must allow for null.
    protected java.util.List<String> family;
    protected java.util.List<String> given;
    protected java.util.List<String> prefix;
    protected java.util.List<String> suffix;
    protected Period period;

    public NameUse getUse() {
        return use;
    }

    public void setUse(NameUse value) {
        this.use = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    // Returns the live list held by this object. The first call stores a new empty ArrayList, so
    // later calls and additions all reach the same instance.
    public java.util.List<String> getFamily() {
        if (family == null) {
            family = new ArrayList<String>();
        }
        return this.family;
    }

    public java.util.List<String> getGiven() {
        if (given == null) {
            given = new ArrayList<String>();
        }
        return this.given;
    }

    public java.util.List<String> getPrefix() {
        if (prefix == null) {
            prefix = new ArrayList<String>();
        }
        return this.prefix;
    }

    // Uses the same lazy creation as the other list getters; callers cannot swap the list, only
    // change its contents.
    public java.util.List<String> getSuffix() {
        if (suffix == null) {
            suffix = new ArrayList<String>();
        }
        return this.suffix;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period value) {
        this.period = value;
    }

    public HumanName withUse(NameUse value) {
        setUse(value);
        return this;
    }

    public HumanName withText(String value) {
        setText(value);
        return this;
    }

    // Appends in argument order: withFamily(x, y) after withFamily(z) gives [z, x, y]. A null
    // array adds nothing, and a null element is added as it is.
    public HumanName withFamily(String... values) {
        if (values!= null) {
            for (String value: values) {
                getFamily().add(value);
            }
        }
        return this;
    }

    public HumanName withFamily(Collection<String> values) {
        if (values!= null) {
            getFamily().addAll(values);
        }
        return this;
    }

    // Has the same append behaviour as withFamily, applied to the given list; calling it twice
    // keeps the earlier entries.
    public HumanName withGiven(String... values) {
        if (values!= null) {
            for (String value: values) {
                getGiven().add(value);
            }
        }
        return this;
    }

    public HumanName withGiven(Collection<String> values) {
        if (values!= null) {
            getGiven().addAll(values);
        }
        return this;
    }

    public HumanName withPrefix(String... values) {
        if (values!= null) {
            for (String value: values) {
                getPrefix().add(value);
            }
        }
        return this;
    }

    // addAll copies the element references into the prefix list, so later additions to or removals
    // from the argument collection do not reach this object.
    public HumanName withPrefix(Collection<String> values) {
        if (values!= null) {
            getPrefix().addAll(values);
        }
        return this;
    }

    public HumanName withSuffix(String... values) {
        if (values!= null) {
            for (String value: values) {
                getSuffix().add(value);
            }
        }
        return this;
    }

    public HumanName withSuffix(Collection<String> values) {
        if (values!= null) {
            getSuffix().addAll(values);
        }
        return this;
    }

    // Replaces the period; null clears it.
    public HumanName withPeriod(Period value) {
        setPeriod(value);
        return this;
    }

    public HumanName withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public HumanName withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // A null collection is skipped; otherwise all its extensions are appended to the inherited
    // extension list.
    public HumanName withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or non-HumanName arguments before the cast, and true for the same
    // reference. It then checks the inherited fields, followed by use, text, family, given,
    // prefix, suffix and period, returning false at the first field the strategy reports as
    // different.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof HumanName)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final HumanName that = ((HumanName) object);
        {
            NameUse lhsUse;
            lhsUse = this.getUse();
            NameUse rhsUse;
            rhsUse = that.getUse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "use", lhsUse), LocatorUtils.property(thatLocator, "use", rhsUse), lhsUse, rhsUse)) {
                return false;
            }
        }
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsFamily;
            // The field, not the getter, is tested, so comparing does not create lists as a side
            // effect, and null and empty both become null. For example, if one name's getFamily()
            // was called once and left an empty list while another still holds null, both compare
            // as having no family parts.
            lhsFamily = ((this.family!= null)&&(!this.family.isEmpty()))?this.getFamily():null;
            java.util.List<String> rhsFamily;
            rhsFamily = ((that.family!= null)&&(!that.family.isEmpty()))?that.getFamily():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "family", lhsFamily), LocatorUtils.property(thatLocator, "family", rhsFamily), lhsFamily, rhsFamily)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsGiven;
            lhsGiven = ((this.given!= null)&&(!this.given.isEmpty()))?this.getGiven():null;
            java.util.List<String> rhsGiven;
            rhsGiven = ((that.given!= null)&&(!that.given.isEmpty()))?that.getGiven():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "given", lhsGiven), LocatorUtils.property(thatLocator, "given", rhsGiven), lhsGiven, rhsGiven)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsPrefix;
            lhsPrefix = ((this.prefix!= null)&&(!this.prefix.isEmpty()))?this.getPrefix():null;
            java.util.List<String> rhsPrefix;
            rhsPrefix = ((that.prefix!= null)&&(!that.prefix.isEmpty()))?that.getPrefix():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "prefix", lhsPrefix), LocatorUtils.property(thatLocator, "prefix", rhsPrefix), lhsPrefix, rhsPrefix)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsSuffix;
            lhsSuffix = ((this.suffix!= null)&&(!this.suffix.isEmpty()))?this.getSuffix():null;
            java.util.List<String> rhsSuffix;
            rhsSuffix = ((that.suffix!= null)&&(!that.suffix.isEmpty()))?that.getSuffix():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "suffix", lhsSuffix), LocatorUtils.property(thatLocator, "suffix", rhsSuffix), lhsSuffix, rhsSuffix)) {
                return false;
            }
        }
        {
            Period lhsPeriod;
            lhsPeriod = this.getPeriod();
            Period rhsPeriod;
            rhsPeriod = that.getPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "period", lhsPeriod), LocatorUtils.property(thatLocator, "period", rhsPeriod), lhsPeriod, rhsPeriod)) {
                return false;
            }
        }
        return true;
    }

    // Delegates with null locators and the JAXB default strategy; it pairs with hashCode(), which
    // uses the matching JAXB hash strategy.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds in the superclass hash and then use, text, family, given, prefix, suffix and period in
    // that order. The order matters because each step feeds the running value into the next.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            NameUse theUse;
            theUse = this.getUse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "use", theUse), currentHashCode, theUse);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        {
            java.util.List<String> theFamily;
            // Normalized the same way as in equals, so null and empty family lists give the same
            // hash, which equal objects require.
            theFamily = ((this.family!= null)&&(!this.family.isEmpty()))?this.getFamily():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "family", theFamily), currentHashCode, theFamily);
        }
        {
            java.util.List<String> theGiven;
            theGiven = ((this.given!= null)&&(!this.given.isEmpty()))?this.getGiven():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "given", theGiven), currentHashCode, theGiven);
        }
        {
            java.util.List<String> thePrefix;
            thePrefix = ((this.prefix!= null)&&(!this.prefix.isEmpty()))?this.getPrefix():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "prefix", thePrefix), currentHashCode, thePrefix);
        }
        {
            java.util.List<String> theSuffix;
            theSuffix = ((this.suffix!= null)&&(!this.suffix.isEmpty()))?this.getSuffix():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "suffix", theSuffix), currentHashCode, theSuffix);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "period", thePeriod), currentHashCode, thePeriod);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Uses JAXBToStringStrategy with a null locator; the result covers the inherited fields and
    // all seven local ones.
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

    // Writes fields in the same sequence as propOrder. Empty lists are passed as null, so they
    // print like unset ones.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            NameUse theUse;
            theUse = this.getUse();
            strategy.appendField(locator, this, "use", buffer, theUse);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        {
            java.util.List<String> theFamily;
            theFamily = ((this.family!= null)&&(!this.family.isEmpty()))?this.getFamily():null;
            strategy.appendField(locator, this, "family", buffer, theFamily);
        }
        {
            java.util.List<String> theGiven;
            theGiven = ((this.given!= null)&&(!this.given.isEmpty()))?this.getGiven():null;
            strategy.appendField(locator, this, "given", buffer, theGiven);
        }
        {
            java.util.List<String> thePrefix;
            thePrefix = ((this.prefix!= null)&&(!this.prefix.isEmpty()))?this.getPrefix():null;
            strategy.appendField(locator, this, "prefix", buffer, thePrefix);
        }
        {
            java.util.List<String> theSuffix;
            theSuffix = ((this.suffix!= null)&&(!this.suffix.isEmpty()))?this.getSuffix():null;
            strategy.appendField(locator, this, "suffix", buffer, theSuffix);
        }
        {
            Period thePeriod;
            thePeriod = this.getPeriod();
            strategy.appendField(locator, this, "period", buffer, thePeriod);
        }
        return buffer;
    }

}
