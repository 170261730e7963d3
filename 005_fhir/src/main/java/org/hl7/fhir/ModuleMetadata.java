/*
 * Holds descriptive metadata for a module: a URL, identifiers, version, naming and status fields,
 * dates, an effective period, and lists of coverage, topics, contributors, contacts and related
 * resources. JAXB binds these as XML elements in the propOrder sequence. Scalar properties have a
 * getter, a setter and a chaining with* method; the six list properties have only a lazily
 * creating getter plus with* methods that append. equals, hashCode and appendFields walk the
 * inherited Element part and then all 21 properties in one fixed order, handing each to a
 * jaxb2-basics strategy. In all three, an empty list is treated as null, and list fields are read
 * directly, so comparing or printing never allocates a list.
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
 * <p>Java class for ModuleMetadata complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleMetadata", propOrder = {
    "url",
    "identifier",
    "version",
    "name",
    "title",
    "type",
    "status",
    "experimental",
    "description",
    "purpose",
    "usage",
    "publicationDate",
    "lastReviewDate",
    "effectivePeriod",
    "coverage",
    "topic",
    "contributor",
    "publisher",
    "contact",
    "copyright",
    "relatedResource"
})
public class ModuleMetadata
    extends Element
    implements Equals, HashCode, ToString
{

    // Scalar fields are null when absent and are replaced as a whole by their setters. The XML
    // element order comes from the propOrder list above, not from the order of these declarations.
    protected Uri url;
    // First of the six list fields. It stays null until getIdentifier or withIdentifier runs, and
    // it has no setter.
    protected java.util.List<Identifier> identifier;
    protected String version;
    protected String name;
    protected String title;
    // type and status are held as single typed values and go through the strategies like any other
    // property.
    protected ModuleMetadataType type;
    protected ModuleMetadataStatus status;
    // A reference type, so null is a separate unset state alongside the set values. Equality
    // treats an unset value differently from a set one.
    protected Boolean experimental;
    protected String description;
    protected String purpose;
    protected String usage;
    // Date is not imported and is not a java.lang type, so it resolves to this package's Date
    // type, not java.util.Date. The same holds for lastReviewDate.
    protected Date publicationDate;
    protected Date lastReviewDate;
    // A single Period; setEffectivePeriod replaces the whole object rather than merging into it.
    protected Period effectivePeriod;
    // coverage, topic, contributor, contact and relatedResource follow the same lazy-list rule as
    // identifier.
    protected java.util.List<ModuleMetadataCoverage> coverage;
    protected java.util.List<CodeableConcept> topic;
    protected java.util.List<ModuleMetadataContributor> contributor;
    // publisher is a scalar placed between list fields, matching its position in propOrder.
    protected String publisher;
    protected java.util.List<ModuleMetadataContact> contact;
    protected String copyright;
    protected java.util.List<ModuleMetadataRelatedResource> relatedResource;

    public Uri getUrl() {
        return url;
    }

    public void setUrl(Uri value) {
        this.url = value;
    }

    // Creates the list on the first call and returns the live list, not a copy. It does not return
    // null, and adding to the result changes this object.
    public java.util.List<Identifier> getIdentifier() {
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        return this.identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public ModuleMetadataType getType() {
        return type;
    }

    public void setType(ModuleMetadataType value) {
        this.type = value;
    }

    public ModuleMetadataStatus getStatus() {
        return status;
    }

    public void setStatus(ModuleMetadataStatus value) {
        this.status = value;
    }

    // Returns null when experimental was never set; callers must handle that case before treating
    // the result as a yes/no answer.
    public Boolean getExperimental() {
        return experimental;
    }

    public void setExperimental(Boolean value) {
        this.experimental = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String value) {
        this.purpose = value;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String value) {
        this.usage = value;
    }

    // Returns the stored reference itself; changes made through it appear in this object.
    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date value) {
        this.publicationDate = value;
    }

    public Date getLastReviewDate() {
        return lastReviewDate;
    }

    public void setLastReviewDate(Date value) {
        this.lastReviewDate = value;
    }

    public Period getEffectivePeriod() {
        return effectivePeriod;
    }

    public void setEffectivePeriod(Period value) {
        this.effectivePeriod = value;
    }

    // Lazily created like getIdentifier. An untouched object gains an empty list after one call,
    // and that empty list still compares equal to null.
    public java.util.List<ModuleMetadataCoverage> getCoverage() {
        if (coverage == null) {
            coverage = new ArrayList<ModuleMetadataCoverage>();
        }
        return this.coverage;
    }

    // Lazy live list of topics; this list and withTopic are the only ways to add to it.
    public java.util.List<CodeableConcept> getTopic() {
        if (topic == null) {
            topic = new ArrayList<CodeableConcept>();
        }
        return this.topic;
    }

    // Lazy live list of contributors; it is shared with the caller, not copied.
    public java.util.List<ModuleMetadataContributor> getContributor() {
        if (contributor == null) {
            contributor = new ArrayList<ModuleMetadataContributor>();
        }
        return this.contributor;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String value) {
        this.publisher = value;
    }

    // Lazy live list of contacts, created on the first call.
    public java.util.List<ModuleMetadataContact> getContact() {
        if (contact == null) {
            contact = new ArrayList<ModuleMetadataContact>();
        }
        return this.contact;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String value) {
        this.copyright = value;
    }

    // Lazy live list of related resources; the last list property in propOrder.
    public java.util.List<ModuleMetadataRelatedResource> getRelatedResource() {
        if (relatedResource == null) {
            relatedResource = new ArrayList<ModuleMetadataRelatedResource>();
        }
        return this.relatedResource;
    }

    // Chaining form of setUrl; a later call overwrites an earlier one.
    public ModuleMetadata withUrl(Uri value) {
        setUrl(value);
        return this;
    }

    // Appends each identifier in argument order. A null array is skipped, and an empty array never
    // calls getIdentifier, so the field stays null.
    public ModuleMetadata withIdentifier(Identifier... values) {
        if (values!= null) {
            for (Identifier value: values) {
                getIdentifier().add(value);
            }
        }
        return this;
    }

    // Appends after the existing identifiers. A non-null empty collection still triggers
    // getIdentifier and so creates the list.
    public ModuleMetadata withIdentifier(Collection<Identifier> values) {
        if (values!= null) {
            getIdentifier().addAll(values);
        }
        return this;
    }

    public ModuleMetadata withVersion(String value) {
        setVersion(value);
        return this;
    }

    public ModuleMetadata withName(String value) {
        setName(value);
        return this;
    }

    public ModuleMetadata withTitle(String value) {
        setTitle(value);
        return this;
    }

    // Chaining form of setType; passing null clears the type.
    public ModuleMetadata withType(ModuleMetadataType value) {
        setType(value);
        return this;
    }

    public ModuleMetadata withStatus(ModuleMetadataStatus value) {
        setStatus(value);
        return this;
    }

    // Chaining form of setExperimental; null puts the flag back into its unset state.
    public ModuleMetadata withExperimental(Boolean value) {
        setExperimental(value);
        return this;
    }

    public ModuleMetadata withDescription(String value) {
        setDescription(value);
        return this;
    }

    public ModuleMetadata withPurpose(String value) {
        setPurpose(value);
        return this;
    }

    public ModuleMetadata withUsage(String value) {
        setUsage(value);
        return this;
    }

    // Chaining form of setPublicationDate, storing the given Date reference as it is.
    public ModuleMetadata withPublicationDate(Date value) {
        setPublicationDate(value);
        return this;
    }

    public ModuleMetadata withLastReviewDate(Date value) {
        setLastReviewDate(value);
        return this;
    }

    public ModuleMetadata withEffectivePeriod(Period value) {
        setEffectivePeriod(value);
        return this;
    }

    // Appends the coverage entries in order to any already present; a null array adds nothing.
    public ModuleMetadata withCoverage(ModuleMetadataCoverage... values) {
        if (values!= null) {
            for (ModuleMetadataCoverage value: values) {
                getCoverage().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection after existing coverage entries; a null collection changes
    // nothing.
    public ModuleMetadata withCoverage(Collection<ModuleMetadataCoverage> values) {
        if (values!= null) {
            getCoverage().addAll(values);
        }
        return this;
    }

    public ModuleMetadata withTopic(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getTopic().add(value);
            }
        }
        return this;
    }

    public ModuleMetadata withTopic(Collection<CodeableConcept> values) {
        if (values!= null) {
            getTopic().addAll(values);
        }
        return this;
    }

    // Appends contributors one by one; calling it twice accumulates both batches.
    public ModuleMetadata withContributor(ModuleMetadataContributor... values) {
        if (values!= null) {
            for (ModuleMetadataContributor value: values) {
                getContributor().add(value);
            }
        }
        return this;
    }

    public ModuleMetadata withContributor(Collection<ModuleMetadataContributor> values) {
        if (values!= null) {
            getContributor().addAll(values);
        }
        return this;
    }

    public ModuleMetadata withPublisher(String value) {
        setPublisher(value);
        return this;
    }

    // Appends contacts in argument order; a null array leaves contact untouched.
    public ModuleMetadata withContact(ModuleMetadataContact... values) {
        if (values!= null) {
            for (ModuleMetadataContact value: values) {
                getContact().add(value);
            }
        }
        return this;
    }

    public ModuleMetadata withContact(Collection<ModuleMetadataContact> values) {
        if (values!= null) {
            getContact().addAll(values);
        }
        return this;
    }

    public ModuleMetadata withCopyright(String value) {
        setCopyright(value);
        return this;
    }

    // Appends related resources in order; elements are not null-checked here.
    public ModuleMetadata withRelatedResource(ModuleMetadataRelatedResource... values) {
        if (values!= null) {
            for (ModuleMetadataRelatedResource value: values) {
                getRelatedResource().add(value);
            }
        }
        return this;
    }

    // Adds the collection after existing related resources; a null collection is ignored.
    public ModuleMetadata withRelatedResource(Collection<ModuleMetadataRelatedResource> values) {
        if (values!= null) {
            getRelatedResource().addAll(values);
        }
        return this;
    }

    // Inherited id setter, narrowed to return ModuleMetadata so it can be chained. Unlike the
    // other text fields, it takes java.lang.String.
    public ModuleMetadata withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list; a null array is ignored.
    public ModuleMetadata withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds the collection after the existing extensions; a null collection changes nothing.
    public ModuleMetadata withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Compares by type, then by identity, then the inherited part, then the 21 properties in
    // propOrder sequence. It returns false at the first mismatch, so later properties are not
    // examined.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails this instanceof test, so equals(null) returns false without
        // reaching the identity check.
        if (!(object instanceof ModuleMetadata)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // The inherited id and extensions must match before any metadata property is compared.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ModuleMetadata that = ((ModuleMetadata) object);
        {
            Uri lhsUrl;
            lhsUrl = this.getUrl();
            Uri rhsUrl;
            rhsUrl = that.getUrl();
            // Scalar values, nulls included, go to the strategy unchanged; the strategy decides
            // how null compares with a set value.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "url", lhsUrl), LocatorUtils.property(thatLocator, "url", rhsUrl), lhsUrl, rhsUrl)) {
                return false;
            }
        }
        {
            java.util.List<Identifier> lhsIdentifier;
            // An empty list counts as absent. If A had getIdentifier() called and holds [] while B
            // never touched identifier, both sides become null here and match.
            lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            java.util.List<Identifier> rhsIdentifier;
            rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty()))?that.getIdentifier():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            String lhsVersion;
            lhsVersion = this.getVersion();
            String rhsVersion;
            rhsVersion = that.getVersion();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "version", lhsVersion), LocatorUtils.property(thatLocator, "version", rhsVersion), lhsVersion, rhsVersion)) {
                return false;
            }
        }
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
            String lhsTitle;
            lhsTitle = this.getTitle();
            String rhsTitle;
            rhsTitle = that.getTitle();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "title", lhsTitle), LocatorUtils.property(thatLocator, "title", rhsTitle), lhsTitle, rhsTitle)) {
                return false;
            }
        }
        {
            ModuleMetadataType lhsType;
            lhsType = this.getType();
            ModuleMetadataType rhsType;
            rhsType = that.getType();
            // Typed values such as type and status are compared by the strategy, which is passed
            // their locator paths.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            ModuleMetadataStatus lhsStatus;
            lhsStatus = this.getStatus();
            ModuleMetadataStatus rhsStatus;
            rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus), LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
                return false;
            }
        }
        {
            Boolean lhsExperimental;
            lhsExperimental = this.getExperimental();
            Boolean rhsExperimental;
            rhsExperimental = that.getExperimental();
            // An unset experimental (null) against a set one fails here, so two objects differing
            // only in that flag are unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "experimental", lhsExperimental), LocatorUtils.property(thatLocator, "experimental", rhsExperimental), lhsExperimental, rhsExperimental)) {
                return false;
            }
        }
        {
            String lhsDescription;
            lhsDescription = this.getDescription();
            String rhsDescription;
            rhsDescription = that.getDescription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "description", lhsDescription), LocatorUtils.property(thatLocator, "description", rhsDescription), lhsDescription, rhsDescription)) {
                return false;
            }
        }
        {
            String lhsPurpose;
            lhsPurpose = this.getPurpose();
            String rhsPurpose;
            rhsPurpose = that.getPurpose();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "purpose", lhsPurpose), LocatorUtils.property(thatLocator, "purpose", rhsPurpose), lhsPurpose, rhsPurpose)) {
                return false;
            }
        }
        {
            String lhsUsage;
            lhsUsage = this.getUsage();
            String rhsUsage;
            rhsUsage = that.getUsage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "usage", lhsUsage), LocatorUtils.property(thatLocator, "usage", rhsUsage), lhsUsage, rhsUsage)) {
                return false;
            }
        }
        {
            Date lhsPublicationDate;
            lhsPublicationDate = this.getPublicationDate();
            Date rhsPublicationDate;
            rhsPublicationDate = that.getPublicationDate();
            // The two Date references are compared by the strategy, not by identity.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "publicationDate", lhsPublicationDate), LocatorUtils.property(thatLocator, "publicationDate", rhsPublicationDate), lhsPublicationDate, rhsPublicationDate)) {
                return false;
            }
        }
        {
            Date lhsLastReviewDate;
            lhsLastReviewDate = this.getLastReviewDate();
            Date rhsLastReviewDate;
            rhsLastReviewDate = that.getLastReviewDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "lastReviewDate", lhsLastReviewDate), LocatorUtils.property(thatLocator, "lastReviewDate", rhsLastReviewDate), lhsLastReviewDate, rhsLastReviewDate)) {
                return false;
            }
        }
        {
            Period lhsEffectivePeriod;
            lhsEffectivePeriod = this.getEffectivePeriod();
            Period rhsEffectivePeriod;
            rhsEffectivePeriod = that.getEffectivePeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "effectivePeriod", lhsEffectivePeriod), LocatorUtils.property(thatLocator, "effectivePeriod", rhsEffectivePeriod), lhsEffectivePeriod, rhsEffectivePeriod)) {
                return false;
            }
        }
        {
            java.util.List<ModuleMetadataCoverage> lhsCoverage;
            // Same empty-as-null rule as identifier. The direct field read keeps equals from
            // creating lists on either object.
            lhsCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()))?this.getCoverage():null;
            java.util.List<ModuleMetadataCoverage> rhsCoverage;
            rhsCoverage = ((that.coverage!= null)&&(!that.coverage.isEmpty()))?that.getCoverage():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverage", lhsCoverage), LocatorUtils.property(thatLocator, "coverage", rhsCoverage), lhsCoverage, rhsCoverage)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsTopic;
            // Empty-as-null rule applied to topic.
            lhsTopic = ((this.topic!= null)&&(!this.topic.isEmpty()))?this.getTopic():null;
            java.util.List<CodeableConcept> rhsTopic;
            rhsTopic = ((that.topic!= null)&&(!that.topic.isEmpty()))?that.getTopic():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "topic", lhsTopic), LocatorUtils.property(thatLocator, "topic", rhsTopic), lhsTopic, rhsTopic)) {
                return false;
            }
        }
        {
            java.util.List<ModuleMetadataContributor> lhsContributor;
            lhsContributor = ((this.contributor!= null)&&(!this.contributor.isEmpty()))?this.getContributor():null;
            java.util.List<ModuleMetadataContributor> rhsContributor;
            rhsContributor = ((that.contributor!= null)&&(!that.contributor.isEmpty()))?that.getContributor():null;
            // Empty-as-null rule applied to contributor; the order of elements in the list is part
            // of the comparison passed to the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contributor", lhsContributor), LocatorUtils.property(thatLocator, "contributor", rhsContributor), lhsContributor, rhsContributor)) {
                return false;
            }
        }
        {
            String lhsPublisher;
            lhsPublisher = this.getPublisher();
            String rhsPublisher;
            rhsPublisher = that.getPublisher();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "publisher", lhsPublisher), LocatorUtils.property(thatLocator, "publisher", rhsPublisher), lhsPublisher, rhsPublisher)) {
                return false;
            }
        }
        {
            java.util.List<ModuleMetadataContact> lhsContact;
            lhsContact = ((this.contact!= null)&&(!this.contact.isEmpty()))?this.getContact():null;
            java.util.List<ModuleMetadataContact> rhsContact;
            rhsContact = ((that.contact!= null)&&(!that.contact.isEmpty()))?that.getContact():null;
            // Empty-as-null rule applied to contact.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contact", lhsContact), LocatorUtils.property(thatLocator, "contact", rhsContact), lhsContact, rhsContact)) {
                return false;
            }
        }
        {
            String lhsCopyright;
            lhsCopyright = this.getCopyright();
            String rhsCopyright;
            rhsCopyright = that.getCopyright();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "copyright", lhsCopyright), LocatorUtils.property(thatLocator, "copyright", rhsCopyright), lhsCopyright, rhsCopyright)) {
                return false;
            }
        }
        {
            java.util.List<ModuleMetadataRelatedResource> lhsRelatedResource;
            lhsRelatedResource = ((this.relatedResource!= null)&&(!this.relatedResource.isEmpty()))?this.getRelatedResource():null;
            java.util.List<ModuleMetadataRelatedResource> rhsRelatedResource;
            rhsRelatedResource = ((that.relatedResource!= null)&&(!that.relatedResource.isEmpty()))?that.getRelatedResource():null;
            // relatedResource is the last property checked; reaching the return below means every
            // property matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "relatedResource", lhsRelatedResource), LocatorUtils.property(thatLocator, "relatedResource", rhsRelatedResource), lhsRelatedResource, rhsRelatedResource)) {
                return false;
            }
        }
        return true;
    }

    // Default JAXB equality with no locators. It overrides Object.equals, so it must stay
    // consistent with hashCode().
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds each property into a running hash, in the same order and over the same properties as
    // equals. Adding a property to one method without the other would let equal objects hash
    // differently.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeds the hash with the inherited Element part, so id and extensions contribute too.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Uri theUrl;
            theUrl = this.getUrl();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "url", theUrl), currentHashCode, theUrl);
        }
        {
            java.util.List<Identifier> theIdentifier;
            // Maps empty to null exactly as equals does. Without this, an object with an empty
            // identifier list and one with null would be equal yet hash differently.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "version", theVersion), currentHashCode, theVersion);
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theTitle;
            theTitle = this.getTitle();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "title", theTitle), currentHashCode, theTitle);
        }
        {
            ModuleMetadataType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            ModuleMetadataStatus theStatus;
            theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode, theStatus);
        }
        {
            Boolean theExperimental;
            theExperimental = this.getExperimental();
            // A null experimental is passed to the strategy as null, so unset and set flags
            // usually hash apart.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "experimental", theExperimental), currentHashCode, theExperimental);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "description", theDescription), currentHashCode, theDescription);
        }
        {
            String thePurpose;
            thePurpose = this.getPurpose();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "purpose", thePurpose), currentHashCode, thePurpose);
        }
        {
            String theUsage;
            theUsage = this.getUsage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "usage", theUsage), currentHashCode, theUsage);
        }
        {
            Date thePublicationDate;
            thePublicationDate = this.getPublicationDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "publicationDate", thePublicationDate), currentHashCode, thePublicationDate);
        }
        {
            Date theLastReviewDate;
            theLastReviewDate = this.getLastReviewDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "lastReviewDate", theLastReviewDate), currentHashCode, theLastReviewDate);
        }
        {
            Period theEffectivePeriod;
            theEffectivePeriod = this.getEffectivePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "effectivePeriod", theEffectivePeriod), currentHashCode, theEffectivePeriod);
        }
        {
            java.util.List<ModuleMetadataCoverage> theCoverage;
            // Same empty-as-null mapping for coverage, read without creating the list.
            theCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()))?this.getCoverage():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverage", theCoverage), currentHashCode, theCoverage);
        }
        {
            java.util.List<CodeableConcept> theTopic;
            theTopic = ((this.topic!= null)&&(!this.topic.isEmpty()))?this.getTopic():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "topic", theTopic), currentHashCode, theTopic);
        }
        {
            java.util.List<ModuleMetadataContributor> theContributor;
            theContributor = ((this.contributor!= null)&&(!this.contributor.isEmpty()))?this.getContributor():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contributor", theContributor), currentHashCode, theContributor);
        }
        {
            String thePublisher;
            thePublisher = this.getPublisher();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "publisher", thePublisher), currentHashCode, thePublisher);
        }
        {
            java.util.List<ModuleMetadataContact> theContact;
            theContact = ((this.contact!= null)&&(!this.contact.isEmpty()))?this.getContact():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contact", theContact), currentHashCode, theContact);
        }
        {
            String theCopyright;
            theCopyright = this.getCopyright();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "copyright", theCopyright), currentHashCode, theCopyright);
        }
        {
            java.util.List<ModuleMetadataRelatedResource> theRelatedResource;
            theRelatedResource = ((this.relatedResource!= null)&&(!this.relatedResource.isEmpty()))?this.getRelatedResource():null;
            // relatedResource is folded in last. Moving any block changes every hash value
            // produced from that point on.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "relatedResource", theRelatedResource), currentHashCode, theRelatedResource);
        }
        return currentHashCode;
    }

    // Default-strategy hash that pairs with equals(Object) for use in hash-based collections.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a fresh buffer with the default JAXB string strategy and no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields in this object's start and end markers and returns the buffer it was
    // given.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes the inherited fields first, then all 21 properties in propOrder sequence, each
    // labelled with its property name.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Uri theUrl;
            theUrl = this.getUrl();
            // Null scalars are still handed to the strategy, which chooses how an absent value is
            // shown.
            strategy.appendField(locator, this, "url", buffer, theUrl);
        }
        {
            java.util.List<Identifier> theIdentifier;
            // Empty lists print as null, matching equals, and the direct field read keeps printing
            // from allocating a list.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty()))?this.getIdentifier():null;
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            String theVersion;
            theVersion = this.getVersion();
            strategy.appendField(locator, this, "version", buffer, theVersion);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theTitle;
            theTitle = this.getTitle();
            strategy.appendField(locator, this, "title", buffer, theTitle);
        }
        {
            ModuleMetadataType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            ModuleMetadataStatus theStatus;
            theStatus = this.getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
        }
        {
            Boolean theExperimental;
            theExperimental = this.getExperimental();
            // The experimental flag prints as whatever the strategy renders for the stored
            // reference, including null when unset.
            strategy.appendField(locator, this, "experimental", buffer, theExperimental);
        }
        {
            String theDescription;
            theDescription = this.getDescription();
            strategy.appendField(locator, this, "description", buffer, theDescription);
        }
        {
            String thePurpose;
            thePurpose = this.getPurpose();
            strategy.appendField(locator, this, "purpose", buffer, thePurpose);
        }
        {
            String theUsage;
            theUsage = this.getUsage();
            strategy.appendField(locator, this, "usage", buffer, theUsage);
        }
        {
            Date thePublicationDate;
            thePublicationDate = this.getPublicationDate();
            strategy.appendField(locator, this, "publicationDate", buffer, thePublicationDate);
        }
        {
            Date theLastReviewDate;
            theLastReviewDate = this.getLastReviewDate();
            strategy.appendField(locator, this, "lastReviewDate", buffer, theLastReviewDate);
        }
        {
            Period theEffectivePeriod;
            theEffectivePeriod = this.getEffectivePeriod();
            strategy.appendField(locator, this, "effectivePeriod", buffer, theEffectivePeriod);
        }
        {
            java.util.List<ModuleMetadataCoverage> theCoverage;
            theCoverage = ((this.coverage!= null)&&(!this.coverage.isEmpty()))?this.getCoverage():null;
            // Coverage follows the same empty-as-null printing rule as identifier.
            strategy.appendField(locator, this, "coverage", buffer, theCoverage);
        }
        {
            java.util.List<CodeableConcept> theTopic;
            theTopic = ((this.topic!= null)&&(!this.topic.isEmpty()))?this.getTopic():null;
            strategy.appendField(locator, this, "topic", buffer, theTopic);
        }
        {
            java.util.List<ModuleMetadataContributor> theContributor;
            theContributor = ((this.contributor!= null)&&(!this.contributor.isEmpty()))?this.getContributor():null;
            strategy.appendField(locator, this, "contributor", buffer, theContributor);
        }
        {
            String thePublisher;
            thePublisher = this.getPublisher();
            strategy.appendField(locator, this, "publisher", buffer, thePublisher);
        }
        {
            java.util.List<ModuleMetadataContact> theContact;
            theContact = ((this.contact!= null)&&(!this.contact.isEmpty()))?this.getContact():null;
            strategy.appendField(locator, this, "contact", buffer, theContact);
        }
        {
            String theCopyright;
            theCopyright = this.getCopyright();
            strategy.appendField(locator, this, "copyright", buffer, theCopyright);
        }
        {
            java.util.List<ModuleMetadataRelatedResource> theRelatedResource;
            theRelatedResource = ((this.relatedResource!= null)&&(!this.relatedResource.isEmpty()))?this.getRelatedResource():null;
            // relatedResource is written last, matching its place in propOrder.
            strategy.appendField(locator, this, "relatedResource", buffer, theRelatedResource);
        }
        // Returns the buffer that was passed in, so append can close it with the end marker.
        return buffer;
    }

}
