/*
 * Models an attachment as eight optional parts: content type, language, inline data, url, size,
 * hash, title and creation time, on top of Element's id and extensions. JAXB binds each field
 * directly as a child element, emitted in the propOrder sequence. Setters store the given
 * reference with no check, and the with* variants return this for chaining. equals, hashCode and
 * appendFields walk the same eight fields in the same order after the inherited state. Adding a
 * field therefore means updating all three as well as propOrder.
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
 * <p>Java class for Attachment complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attachment", propOrder = {
    "contentType",
    "language",
    "data",
    "url",
    "size",
    "hash",
    "title",
    "creation"
})
public class Attachment
    extends Element
    implements Equals, HashCode, ToString
{

    // None of these fields is annotated, so with field access JAXB maps each one as a child
    // element named after the field. propOrder above, not this declaration order, fixes the order
    // of the elements in XML.
    protected Code contentType;
    protected Code language;
    // data and hash share the Base64Binary type, but nothing here links them: setting data does
    // not compute or clear hash, and the reverse is also true.
    protected Base64Binary data;
    protected Uri url;
    // Kept as an UnsignedInt object rather than a Java int, so it can be null when the size is
    // absent.
    protected UnsignedInt size;
    protected Base64Binary hash;
    // Declared with the unqualified String, while withId and toString spell out java.lang.String.
    // A same-package type named String would shadow java.lang.String here, so keep each spelling
    // as written.
    protected String title;
    protected DateTime creation;

    public Code getContentType() {
        return contentType;
    }

    // Like every setter below, this assigns the reference as given, with no copy or validation;
    // passing null clears the part.
    public void setContentType(Code value) {
        this.contentType = value;
    }

    public Code getLanguage() {
        return language;
    }

    public void setLanguage(Code value) {
        this.language = value;
    }

    public Base64Binary getData() {
        return data;
    }

    public void setData(Base64Binary value) {
        this.data = value;
    }

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri value) {
        this.url = value;
    }

    public UnsignedInt getSize() {
        return size;
    }

    public void setSize(UnsignedInt value) {
        this.size = value;
    }

    public Base64Binary getHash() {
        return hash;
    }

    public void setHash(Base64Binary value) {
        this.hash = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public DateTime getCreation() {
        return creation;
    }

    public void setCreation(DateTime value) {
        this.creation = value;
    }

    // Each with* method calls its setter and returns this, so
    // withContentType(c).withSize(s).withTitle(t) fills three parts of one object in a single
    // expression.
    public Attachment withContentType(Code value) {
        setContentType(value);
        return this;
    }

    public Attachment withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    public Attachment withData(Base64Binary value) {
        setData(value);
        return this;
    }

    public Attachment withUrl(Uri value) {
        setUrl(value);
        return this;
    }

    public Attachment withSize(UnsignedInt value) {
        setSize(value);
        return this;
    }

    public Attachment withHash(Base64Binary value) {
        setHash(value);
        return this;
    }

    public Attachment withTitle(String value) {
        setTitle(value);
        return this;
    }

    public Attachment withCreation(DateTime value) {
        setCreation(value);
        return this;
    }

    // Takes a java.lang.String and forwards it to the inherited setId, unlike the typed parts
    // above.
    public Attachment withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends every element of a non-null array to the inherited extension list in order and keeps
    // what is already there. For example, withExtension(a, b) then withExtension(c) leaves the
    // list ending a, b, c.
    public Attachment withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Appends a collection in its iteration order; null is skipped and duplicates are kept.
    public Attachment withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test runs before the identity test, so null or an unrelated object returns
        // false without any field being read.
        if (!(object instanceof Attachment)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited state is compared before any of the eight parts; a mismatch there returns
        // false at once.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Attachment that = ((Attachment) object);
        {
            Code lhsContentType;
            lhsContentType = this.getContentType();
            Code rhsContentType;
            rhsContentType = that.getContentType();
            // The fields are compared in propOrder sequence and the method returns at the first
            // difference. Two attachments with equal contentType but different language return
            // false at the language block and never compare data, url or the later parts.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contentType", lhsContentType), LocatorUtils.property(thatLocator, "contentType", rhsContentType), lhsContentType, rhsContentType)) {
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
            Base64Binary lhsData;
            lhsData = this.getData();
            Base64Binary rhsData;
            rhsData = that.getData();
            // Each comparison gets locators labelled with the property name, so the strategy can
            // tell which part it is comparing; null on either side is left to the strategy to
            // handle.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "data", lhsData), LocatorUtils.property(thatLocator, "data", rhsData), lhsData, rhsData)) {
                return false;
            }
        }
        {
            Uri lhsUrl;
            lhsUrl = this.getUrl();
            Uri rhsUrl;
            rhsUrl = that.getUrl();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "url", lhsUrl), LocatorUtils.property(thatLocator, "url", rhsUrl), lhsUrl, rhsUrl)) {
                return false;
            }
        }
        {
            UnsignedInt lhsSize;
            lhsSize = this.getSize();
            UnsignedInt rhsSize;
            rhsSize = that.getSize();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "size", lhsSize), LocatorUtils.property(thatLocator, "size", rhsSize), lhsSize, rhsSize)) {
                return false;
            }
        }
        {
            Base64Binary lhsHash;
            lhsHash = this.getHash();
            Base64Binary rhsHash;
            rhsHash = that.getHash();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "hash", lhsHash), LocatorUtils.property(thatLocator, "hash", rhsHash), lhsHash, rhsHash)) {
                return false;
            }
        }
        {
            String lhsTitle;
            lhsTitle = this.getTitle();
            String rhsTitle;
            rhsTitle = that.getTitle();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "title", lhsTitle), LocatorUtils.property(thatLocator, "title", rhsTitle), lhsTitle, rhsTitle)) {
                return false;
            }
        }
        {
            DateTime lhsCreation;
            lhsCreation = this.getCreation();
            DateTime rhsCreation;
            rhsCreation = that.getCreation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "creation", lhsCreation), LocatorUtils.property(thatLocator, "creation", rhsCreation), lhsCreation, rhsCreation)) {
                return false;
            }
        }
        // Reached only when the inherited state and all eight parts matched.
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the running code with the inherited hash, then feeds each part in the same order
        // as equals. Every strategy call takes the previous code as input, so the result depends
        // on all eight parts and on the order in which they are combined.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Code theContentType;
            theContentType = this.getContentType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contentType", theContentType), currentHashCode, theContentType);
        }
        {
            Code theLanguage;
            theLanguage = this.getLanguage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "language", theLanguage), currentHashCode, theLanguage);
        }
        {
            Base64Binary theData;
            theData = this.getData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "data", theData), currentHashCode, theData);
        }
        {
            Uri theUrl;
            theUrl = this.getUrl();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "url", theUrl), currentHashCode, theUrl);
        }
        {
            UnsignedInt theSize;
            theSize = this.getSize();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "size", theSize), currentHashCode, theSize);
        }
        {
            Base64Binary theHash;
            theHash = this.getHash();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "hash", theHash), currentHashCode, theHash);
        }
        {
            String theTitle;
            theTitle = this.getTitle();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "title", theTitle), currentHashCode, theTitle);
        }
        {
            DateTime theCreation;
            theCreation = this.getCreation();
            // The last part is folded in here; a new field must be added both to this chain and to
            // equals to keep the two in agreement.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "creation", theCreation), currentHashCode, theCreation);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Builds the text in a fresh buffer using the shared JAXB to-string strategy, with no
        // locator.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Writes the opening marker, then the field entries from appendFields, then the closing
        // marker. appendFields adds only entries, so callers that need framing go through this
        // method.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited entries come first, followed by the eight parts in propOrder sequence.
        super.appendFields(locator, buffer, strategy);
        {
            Code theContentType;
            theContentType = this.getContentType();
            strategy.appendField(locator, this, "contentType", buffer, theContentType);
        }
        {
            Code theLanguage;
            theLanguage = this.getLanguage();
            strategy.appendField(locator, this, "language", buffer, theLanguage);
        }
        {
            Base64Binary theData;
            theData = this.getData();
            strategy.appendField(locator, this, "data", buffer, theData);
        }
        {
            Uri theUrl;
            theUrl = this.getUrl();
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        {
            UnsignedInt theSize;
            theSize = this.getSize();
            strategy.appendField(locator, this, "size", buffer, theSize);
        }
        {
            Base64Binary theHash;
            theHash = this.getHash();
            strategy.appendField(locator, this, "hash", buffer, theHash);
        }
        {
            String theTitle;
            theTitle = this.getTitle();
            strategy.appendField(locator, this, "title", buffer, theTitle);
        }
        {
            DateTime theCreation;
            theCreation = this.getCreation();
            strategy.appendField(locator, this, "creation", buffer, theCreation);
        }
        return buffer;
    }

}
