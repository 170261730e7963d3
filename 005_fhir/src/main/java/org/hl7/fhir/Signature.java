/*
 * Models a signature made of a list of Coding types, a when instant, a signer given as a URI or as
 * a Reference, a content type code and a base64 blob, marshalled in the propOrder sequence. The
 * type list is created lazily by getType; the list adders go through that getter, while the scalar
 * with-methods go through their setters. equals, hashCode and appendFields read the type field
 * directly and treat a null or empty list as null. As a result an untouched list and an empty one
 * count the same, and these methods never allocate a list.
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
 * <p>Java class for Signature complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Signature", propOrder = {
    "type",
    "when",
    "whoUri",
    "whoReference",
    "contentType",
    "blob"
})
public class Signature
    extends Element
    implements Equals, HashCode, ToString
{

    // This class has no setter for type; callers change it through the live list returned by
    // getType.
    protected java.util.List<Coding> type;
    protected Instant when;
    protected Uri whoUri;
    protected Reference whoReference;
    protected Code contentType;
    protected Base64Binary blob;

    // Creates the list on the first call and returns that same list afterwards, so changes made to
    // the returned list change this object.
    public java.util.List<Coding> getType() {
        if (type == null) {
            type = new ArrayList<Coding>();
        }
        return this.type;
    }

    public Instant getWhen() {
        return when;
    }

    public void setWhen(Instant value) {
        this.when = value;
    }

    public Uri getWhoUri() {
        return whoUri;
    }

    public void setWhoUri(Uri value) {
        this.whoUri = value;
    }

    public Reference getWhoReference() {
        return whoReference;
    }

    public void setWhoReference(Reference value) {
        this.whoReference = value;
    }

    public Code getContentType() {
        return contentType;
    }

    public void setContentType(Code value) {
        this.contentType = value;
    }

    public Base64Binary getBlob() {
        return blob;
    }

    public void setBlob(Base64Binary value) {
        this.blob = value;
    }

    // A null array is skipped; each element, null included, is appended to the list from getType,
    // which creates the list if needed.
    public Signature withType(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getType().add(value);
            }
        }
        return this;
    }

    // addAll appends in the collection's iteration order. A null collection leaves the field
    // untouched, while even an empty non-null collection causes getType to create the list.
    public Signature withType(Collection<Coding> values) {
        if (values!= null) {
            getType().addAll(values);
        }
        return this;
    }

    public Signature withWhen(Instant value) {
        setWhen(value);
        return this;
    }

    public Signature withWhoUri(Uri value) {
        setWhoUri(value);
        return this;
    }

    public Signature withWhoReference(Reference value) {
        setWhoReference(value);
        return this;
    }

    public Signature withContentType(Code value) {
        setContentType(value);
        return this;
    }

    public Signature withBlob(Base64Binary value) {
        setBlob(value);
        return this;
    }

    public Signature withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public Signature withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public Signature withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Null or non-Signature arguments give false. Once the inherited fields match, type, when,
    // whoUri, whoReference, contentType and blob are compared in that order, stopping at the first
    // difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Signature)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Signature that = ((Signature) object);
        {
            java.util.List<Coding> lhsType;
            // Reads the field before calling getType, so comparing never creates a list, and an
            // empty list becomes null. For example, a new Signature and one on which getType() was
            // called with nothing added both yield null here and compare equal on type.
            lhsType = ((this.type!= null)&&(!this.type.isEmpty()))?this.getType():null;
            java.util.List<Coding> rhsType;
            rhsType = ((that.type!= null)&&(!that.type.isEmpty()))?that.getType():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Instant lhsWhen;
            lhsWhen = this.getWhen();
            Instant rhsWhen;
            rhsWhen = that.getWhen();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "when", lhsWhen), LocatorUtils.property(thatLocator, "when", rhsWhen), lhsWhen, rhsWhen)) {
                return false;
            }
        }
        {
            Uri lhsWhoUri;
            lhsWhoUri = this.getWhoUri();
            Uri rhsWhoUri;
            rhsWhoUri = that.getWhoUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "whoUri", lhsWhoUri), LocatorUtils.property(thatLocator, "whoUri", rhsWhoUri), lhsWhoUri, rhsWhoUri)) {
                return false;
            }
        }
        {
            Reference lhsWhoReference;
            lhsWhoReference = this.getWhoReference();
            Reference rhsWhoReference;
            rhsWhoReference = that.getWhoReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "whoReference", lhsWhoReference), LocatorUtils.property(thatLocator, "whoReference", rhsWhoReference), lhsWhoReference, rhsWhoReference)) {
                return false;
            }
        }
        {
            Code lhsContentType;
            lhsContentType = this.getContentType();
            Code rhsContentType;
            rhsContentType = that.getContentType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contentType", lhsContentType), LocatorUtils.property(thatLocator, "contentType", rhsContentType), lhsContentType, rhsContentType)) {
                return false;
            }
        }
        {
            Base64Binary lhsBlob;
            lhsBlob = this.getBlob();
            Base64Binary rhsBlob;
            rhsBlob = that.getBlob();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "blob", lhsBlob), LocatorUtils.property(thatLocator, "blob", rhsBlob), lhsBlob, rhsBlob)) {
                return false;
            }
        }
        return true;
    }

    // Uses the shared default strategy with null locators, so a plain equals call gives no path
    // information about where objects differ.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Uses the same field order and the same empty-to-null rule for type as equals. Objects that
    // equals accepts because one list is empty and the other null therefore also hash alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Coding> theType;
            theType = ((this.type!= null)&&(!this.type.isEmpty()))?this.getType():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Instant theWhen;
            theWhen = this.getWhen();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "when", theWhen), currentHashCode, theWhen);
        }
        {
            Uri theWhoUri;
            theWhoUri = this.getWhoUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "whoUri", theWhoUri), currentHashCode, theWhoUri);
        }
        {
            Reference theWhoReference;
            theWhoReference = this.getWhoReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "whoReference", theWhoReference), currentHashCode, theWhoReference);
        }
        {
            Code theContentType;
            theContentType = this.getContentType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contentType", theContentType), currentHashCode, theContentType);
        }
        {
            Base64Binary theBlob;
            theBlob = this.getBlob();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "blob", theBlob), currentHashCode, theBlob);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh StringBuilder with the default JAXB string strategy and no
    // locator.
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

    // The type entry is passed as null when the list is empty or was never created, matching how
    // equals and hashCode see it. The other fields follow the inherited ones in propOrder order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Coding> theType;
            theType = ((this.type!= null)&&(!this.type.isEmpty()))?this.getType():null;
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Instant theWhen;
            theWhen = this.getWhen();
            strategy.appendField(locator, this, "when", buffer, theWhen);
        }
        {
            Uri theWhoUri;
            theWhoUri = this.getWhoUri();
            strategy.appendField(locator, this, "whoUri", buffer, theWhoUri);
        }
        {
            Reference theWhoReference;
            theWhoReference = this.getWhoReference();
            strategy.appendField(locator, this, "whoReference", buffer, theWhoReference);
        }
        {
            Code theContentType;
            theContentType = this.getContentType();
            strategy.appendField(locator, this, "contentType", buffer, theContentType);
        }
        {
            Base64Binary theBlob;
            theBlob = this.getBlob();
            strategy.appendField(locator, this, "blob", buffer, theBlob);
        }
        return buffer;
    }

}
