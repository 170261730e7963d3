/*
 * Carries resource metadata: a version id, a last-updated instant, and lists of profile URIs,
 * security codings and tags, which JAXB emits in that element order because of propOrder. List
 * fields start null and are created on first get. Callers add items through the returned live list
 * or the with* methods, since there are no list setters. equals, hashCode and toString treat a
 * null list and an empty list as the same. They read the fields directly, so comparing or printing
 * never creates a list. In each of the three, the inherited Element part is handled first.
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
 * <p>Java class for Meta complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Meta", propOrder = {
    "versionId",
    "lastUpdated",
    "profile",
    "security",
    "tag"
})
public class Meta
    extends Element
    implements Equals, HashCode, ToString
{

    // Single-valued and null when absent; setVersionId or withVersionId replaces it as a whole.
    protected Id versionId;
    protected Instant lastUpdated;
    // This list and the two below stay null until their getter runs. To equals, hashCode and
    // toString, null and empty mean the same thing.
    protected java.util.List<Uri> profile;
    protected java.util.List<Coding> security;
    protected java.util.List<Coding> tag;

    public Id getVersionId() {
        return versionId;
    }

    public void setVersionId(Id value) {
        this.versionId = value;
    }

    public Instant getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Instant value) {
        this.lastUpdated = value;
    }

    // Creates the list on the first call and then returns that same live list, so adding to it
    // changes this Meta. Calling it on an untouched object leaves an empty list behind, which
    // still compares equal to null.
    public java.util.List<Uri> getProfile() {
        if (profile == null) {
            profile = new ArrayList<Uri>();
        }
        return this.profile;
    }

    // Lazy like getProfile. Apart from withSecurity, this returned list is the only way to put
    // codings into security.
    public java.util.List<Coding> getSecurity() {
        if (security == null) {
            security = new ArrayList<Coding>();
        }
        return this.security;
    }

    // Lazy like getProfile; the tag list is shared with the caller, not copied.
    public java.util.List<Coding> getTag() {
        if (tag == null) {
            tag = new ArrayList<Coding>();
        }
        return this.tag;
    }

    // Chaining form of setVersionId; any earlier value is overwritten.
    public Meta withVersionId(Id value) {
        setVersionId(value);
        return this;
    }

    public Meta withLastUpdated(Instant value) {
        setLastUpdated(value);
        return this;
    }

    // Appends each URI in argument order. A null array is skipped, and an empty array never calls
    // getProfile, so the field stays null.
    public Meta withProfile(Uri... values) {
        if (values!= null) {
            for (Uri value: values) {
                getProfile().add(value);
            }
        }
        return this;
    }

    // Appends after the existing entries. A non-null empty collection still calls getProfile and
    // so creates an empty list.
    public Meta withProfile(Collection<Uri> values) {
        if (values!= null) {
            getProfile().addAll(values);
        }
        return this;
    }

    // Appends the given codings in order; a null array adds nothing.
    public Meta withSecurity(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getSecurity().add(value);
            }
        }
        return this;
    }

    // Adds the collection's codings after any already present; a null collection changes nothing.
    public Meta withSecurity(Collection<Coding> values) {
        if (values!= null) {
            getSecurity().addAll(values);
        }
        return this;
    }

    // Appends the tags one by one; a null array leaves tag untouched.
    public Meta withTag(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getTag().add(value);
            }
        }
        return this;
    }

    // Adds the collection after the existing tags; a null collection is ignored.
    public Meta withTag(Collection<Coding> values) {
        if (values!= null) {
            getTag().addAll(values);
        }
        return this;
    }

    // Inherited id setter, narrowed to return Meta so it can be chained.
    public Meta withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list; a null array is ignored and elements are not
    // checked.
    public Meta withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public Meta withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Compares by type, then by identity, then the inherited part, then the five properties in
    // declaration order. It stops at the first mismatch.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof Meta)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited id and extensions are checked before any Meta property.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Meta that = ((Meta) object);
        {
            Id lhsVersionId;
            lhsVersionId = this.getVersionId();
            Id rhsVersionId;
            rhsVersionId = that.getVersionId();
            // Single values, including nulls, go straight to the strategy for comparison.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "versionId", lhsVersionId), LocatorUtils.property(thatLocator, "versionId", rhsVersionId), lhsVersionId, rhsVersionId)) {
                return false;
            }
        }
        {
            Instant lhsLastUpdated;
            lhsLastUpdated = this.getLastUpdated();
            Instant rhsLastUpdated;
            rhsLastUpdated = that.getLastUpdated();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "lastUpdated", lhsLastUpdated), LocatorUtils.property(thatLocator, "lastUpdated", rhsLastUpdated), lhsLastUpdated, rhsLastUpdated)) {
                return false;
            }
        }
        {
            java.util.List<Uri> lhsProfile;
            // An empty list counts as absent. For example, one Meta with profile [] and another
            // with profile null both pass null here, so they match. Both sides read the field
            // directly, so no list is created on either object.
            lhsProfile = ((this.profile!= null)&&(!this.profile.isEmpty()))?this.getProfile():null;
            java.util.List<Uri> rhsProfile;
            rhsProfile = ((that.profile!= null)&&(!that.profile.isEmpty()))?that.getProfile():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "profile", lhsProfile), LocatorUtils.property(thatLocator, "profile", rhsProfile), lhsProfile, rhsProfile)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsSecurity;
            // Same empty-as-null rule as profile, applied to security.
            lhsSecurity = ((this.security!= null)&&(!this.security.isEmpty()))?this.getSecurity():null;
            java.util.List<Coding> rhsSecurity;
            rhsSecurity = ((that.security!= null)&&(!that.security.isEmpty()))?that.getSecurity():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "security", lhsSecurity), LocatorUtils.property(thatLocator, "security", rhsSecurity), lhsSecurity, rhsSecurity)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsTag;
            // Same empty-as-null rule, applied to tag.
            lhsTag = ((this.tag!= null)&&(!this.tag.isEmpty()))?this.getTag():null;
            java.util.List<Coding> rhsTag;
            rhsTag = ((that.tag!= null)&&(!that.tag.isEmpty()))?that.getTag():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "tag", lhsTag), LocatorUtils.property(thatLocator, "tag", rhsTag), lhsTag, rhsTag)) {
                return false;
            }
        }
        return true;
    }

    // Default JAXB equality with no locators; overrides Object.equals.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each property into the running hash, starting from the inherited hash and going in the
    // same order as equals. Reordering the blocks changes the resulting values.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Id theVersionId;
            theVersionId = this.getVersionId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "versionId", theVersionId), currentHashCode, theVersionId);
        }
        {
            Instant theLastUpdated;
            theLastUpdated = this.getLastUpdated();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "lastUpdated", theLastUpdated), currentHashCode, theLastUpdated);
        }
        {
            java.util.List<Uri> theProfile;
            // Maps empty to null exactly as equals does. Without this, a Meta with an empty list
            // and one with null would be equal yet hash differently.
            theProfile = ((this.profile!= null)&&(!this.profile.isEmpty()))?this.getProfile():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "profile", theProfile), currentHashCode, theProfile);
        }
        {
            java.util.List<Coding> theSecurity;
            theSecurity = ((this.security!= null)&&(!this.security.isEmpty()))?this.getSecurity():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "security", theSecurity), currentHashCode, theSecurity);
        }
        {
            java.util.List<Coding> theTag;
            theTag = ((this.tag!= null)&&(!this.tag.isEmpty()))?this.getTag():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "tag", theTag), currentHashCode, theTag);
        }
        return currentHashCode;
    }

    // Default-strategy hash that pairs with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh buffer with the default JAXB string strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields in the strategy's start and end markers and returns the buffer it was
    // given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first, then the five properties in propOrder sequence.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Id theVersionId;
            theVersionId = this.getVersionId();
            strategy.appendField(locator, this, "versionId", buffer, theVersionId);
        }
        {
            Instant theLastUpdated;
            theLastUpdated = this.getLastUpdated();
            strategy.appendField(locator, this, "lastUpdated", buffer, theLastUpdated);
        }
        {
            java.util.List<Uri> theProfile;
            // Empty lists print as null, matching how equals sees them, and reading the field
            // directly keeps printing from allocating a list.
            theProfile = ((this.profile!= null)&&(!this.profile.isEmpty()))?this.getProfile():null;
            strategy.appendField(locator, this, "profile", buffer, theProfile);
        }
        {
            java.util.List<Coding> theSecurity;
            theSecurity = ((this.security!= null)&&(!this.security.isEmpty()))?this.getSecurity():null;
            strategy.appendField(locator, this, "security", buffer, theSecurity);
        }
        {
            java.util.List<Coding> theTag;
            theTag = ((this.tag!= null)&&(!this.tag.isEmpty()))?this.getTag():null;
            strategy.appendField(locator, this, "tag", buffer, theTag);
        }
        return buffer;
    }

}
