/*
 * Describes a related resource as a type plus either or both of an attached document and a
 * reference, written in the propOrder sequence type, document, resource. Setters and chaining
 * with-methods assign each field independently, and nothing ties document and resource together,
 * so any combination including none can be set. equals, hashCode and toString all process the
 * inherited state first and then the three fields in declared order, through jaxb2-commons
 * strategies. The type field uses the single-attribute ModuleMetadataResourceType wrapper.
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
 * <p>Java class for ModuleMetadata.RelatedResource complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleMetadata.RelatedResource", propOrder = {
    "type",
    "document",
    "resource"
})
public class ModuleMetadataRelatedResource
    extends Element
    implements Equals, HashCode, ToString
{

    // Held as a wrapper object rather than a bare string, so comparing it also compares the
    // wrapper's inherited id and extensions as well as its value.
    protected ModuleMetadataResourceType type;
    // document and resource are independent; setting one does not clear the other.
    protected Attachment document;
    protected Reference resource;

    public ModuleMetadataResourceType getType() {
        return type;
    }

    public void setType(ModuleMetadataResourceType value) {
        this.type = value;
    }

    public Attachment getDocument() {
        return document;
    }

    public void setDocument(Attachment value) {
        this.document = value;
    }

    public Reference getResource() {
        return resource;
    }

    public void setResource(Reference value) {
        this.resource = value;
    }

    // Each with-method stores its argument through the setter and returns this. Chains such as
    // withType(t).withResource(r) build the object in one expression, and a null argument clears
    // the field.
    public ModuleMetadataRelatedResource withType(ModuleMetadataResourceType value) {
        setType(value);
        return this;
    }

    public ModuleMetadataRelatedResource withDocument(Attachment value) {
        setDocument(value);
        return this;
    }

    public ModuleMetadataRelatedResource withResource(Reference value) {
        setResource(value);
        return this;
    }

    public ModuleMetadataRelatedResource withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // A null array is ignored. Otherwise every element, null included, is appended to the
    // inherited extension list in array order.
    public ModuleMetadataRelatedResource withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Adds the collection's contents through addAll on the inherited list, and a null collection
    // is skipped.
    public ModuleMetadataRelatedResource withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Returns false for null or foreign types, returns true for the same instance, then requires
    // the inherited state to match. The three fields are then checked in order, returning false at
    // the first mismatch.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ModuleMetadataRelatedResource)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ModuleMetadataRelatedResource that = ((ModuleMetadataRelatedResource) object);
        {
            ModuleMetadataResourceType lhsType;
            lhsType = this.getType();
            ModuleMetadataResourceType rhsType;
            rhsType = that.getType();
            // The type wrappers are compared through the strategy, which in turn reaches their own
            // equals logic for the inherited state and value.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Attachment lhsDocument;
            lhsDocument = this.getDocument();
            Attachment rhsDocument;
            rhsDocument = that.getDocument();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "document", lhsDocument), LocatorUtils.property(thatLocator, "document", rhsDocument), lhsDocument, rhsDocument)) {
                return false;
            }
        }
        {
            Reference lhsResource;
            lhsResource = this.getResource();
            Reference rhsResource;
            rhsResource = that.getResource();
            // A difference in resource alone, for example two entries with the same type and
            // document but different references, is enough to make the result false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "resource", lhsResource), LocatorUtils.property(thatLocator, "resource", rhsResource), lhsResource, rhsResource)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Seeds with the inherited hash and folds in type, document and resource in the same order
    // equals checks them. Changing the order would change the hash values without breaking the
    // match with equals.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            ModuleMetadataResourceType theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Attachment theDocument;
            theDocument = this.getDocument();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "document", theDocument), currentHashCode, theDocument);
        }
        {
            Reference theResource;
            theResource = this.getResource();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "resource", theResource), currentHashCode, theResource);
        }
        return currentHashCode;
    }

    // Uses a null locator and the shared JAXB strategy, so the hash depends only on field contents
    // and is consistent with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Frames the fields with the strategy's start and end markers for this object and returns the
    // caller's buffer for further appends.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Prints the inherited fields, then type, document and resource. Each nested object is
    // rendered by the strategy, including null fields.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            ModuleMetadataResourceType theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            Attachment theDocument;
            theDocument = this.getDocument();
            strategy.appendField(locator, this, "document", buffer, theDocument);
        }
        {
            Reference theResource;
            theResource = this.getResource();
            strategy.appendField(locator, this, "resource", buffer, theResource);
        }
        return buffer;
    }

}
