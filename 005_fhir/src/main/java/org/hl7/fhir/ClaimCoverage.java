/*
 * Holds one coverage entry of a claim as a JAXB-bound object for the Claim.Coverage schema type,
 * with fields bound directly and written in the fixed element order given by propOrder.
 * Single-valued members use plain getters and setters, while preAuthRef is a list created on first
 * access that callers change in place. The fluent with* methods wrap those setters or append to
 * the lists and return the same instance, so calls can be chained. equals, hashCode and toString
 * run through jaxb2-commons strategies: each handles the inherited BackboneElement part through
 * super first, then every field in propOrder order, treating an empty preAuthRef list the same as
 * an absent one.
 */
package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;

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
 * <p>Java class for Claim.Coverage complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 *      <complexType name="Claim.Coverage">
 *        <complexContent>
 *          <extension base="{http://hl7.org/fhir}BackboneElement">
 *            <sequence>
 *              <element ref="{http://hl7.org/fhir}sequence"/>
 *              <element ref="{http://hl7.org/fhir}focal"/>
 *              <element ref="{http://hl7.org/fhir}coverageIdentifier" minOccurs="0"/>
 *              <element ref="{http://hl7.org/fhir}coverageReference" minOccurs="0"/>
 *              <element ref="{http://hl7.org/fhir}businessArrangement" minOccurs="0"/>
 *              <element ref="{http://hl7.org/fhir}preAuthRef" maxOccurs="unbounded" minOccurs="0"/>
 *              <element ref="{http://hl7.org/fhir}claimResponse" minOccurs="0"/>
 *              <element ref="{http://hl7.org/fhir}originalRuleset" minOccurs="0"/>
 *            </sequence>
 *          </extension>
 *        </complexContent>
 *      </complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim.Coverage", propOrder = {
    "sequence",
    "focal",
    "coverageIdentifier",
    "coverageReference",
    "businessArrangement",
    "preAuthRef",
    "claimResponse",
    "originalRuleset"
})
public class ClaimCoverage
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Marked required for the schema binding only; setSequence accepts null without complaint, so
    // nothing here stops an object from being built without it.
    @XmlElement(required = true)
    protected PositiveInt sequence;
    // Also required in the binding but not checked by setFocal; the Boolean here is the type
    // resolved in this package, as the class has no java.lang import of its own.
    @XmlElement(required = true)
    protected Boolean focal;
    // This and the remaining single-valued fields are optional (minOccurs 0) and stay null until
    // set or unmarshalled.
    protected Identifier coverageIdentifier;
    protected Reference coverageReference;
    protected String businessArrangement;
    // Stays null until getPreAuthRef or a withPreAuthRef call creates it; equals, hashCode and
    // appendFields read this field directly so that null and an empty list look the same.
    protected java.util.List<String> preAuthRef;
    protected Reference claimResponse;
    protected Coding originalRuleset;

    /**
     * Gets the value of the sequence property.
     * 
     * @return
     *     possible object is
     *     {@link PositiveInt }
     *     
     */
    public PositiveInt getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value
     *     allowed object is
     *     {@link PositiveInt }
     *     
     */
    public void setSequence(PositiveInt value) {
        this.sequence = value;
    }

    /**
     * Gets the value of the focal property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getFocal() {
        return focal;
    }

    /**
     * Sets the value of the focal property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setFocal(Boolean value) {
        this.focal = value;
    }

    /**
     * Gets the value of the coverageIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getCoverageIdentifier() {
        return coverageIdentifier;
    }

    /**
     * Sets the value of the coverageIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setCoverageIdentifier(Identifier value) {
        this.coverageIdentifier = value;
    }

    /**
     * Gets the value of the coverageReference property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getCoverageReference() {
        return coverageReference;
    }

    /**
     * Sets the value of the coverageReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setCoverageReference(Reference value) {
        this.coverageReference = value;
    }

    /**
     * Gets the value of the businessArrangement property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBusinessArrangement() {
        return businessArrangement;
    }

    /**
     * Sets the value of the businessArrangement property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBusinessArrangement(String value) {
        this.businessArrangement = value;
    }

    /**
     * Gets the value of the preAuthRef property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the preAuthRef property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPreAuthRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public java.util.List<String> getPreAuthRef() {
        // Creates the list on first use, so even a read-only call to this getter leaves an empty
        // list behind instead of null.
        if (preAuthRef == null) {
            preAuthRef = new ArrayList<String>();
        }
        // Returns the stored list itself, so additions and removals by the caller change this
        // object directly.
        return this.preAuthRef;
    }

    /**
     * Gets the value of the claimResponse property.
     * 
     * @return
     *     possible object is
     *     {@link Reference }
     *     
     */
    public Reference getClaimResponse() {
        return claimResponse;
    }

    /**
     * Sets the value of the claimResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link Reference }
     *     
     */
    public void setClaimResponse(Reference value) {
        this.claimResponse = value;
    }

    /**
     * Gets the value of the originalRuleset property.
     * 
     * @return
     *     possible object is
     *     {@link Coding }
     *     
     */
    public Coding getOriginalRuleset() {
        return originalRuleset;
    }

    /**
     * Sets the value of the originalRuleset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Coding }
     *     
     */
    public void setOriginalRuleset(Coding value) {
        this.originalRuleset = value;
    }

    // Chaining form of setSequence; the same object is returned, not a copy.
    public ClaimCoverage withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ClaimCoverage withFocal(Boolean value) {
        setFocal(value);
        return this;
    }

    public ClaimCoverage withCoverageIdentifier(Identifier value) {
        setCoverageIdentifier(value);
        return this;
    }

    public ClaimCoverage withCoverageReference(Reference value) {
        setCoverageReference(value);
        return this;
    }

    public ClaimCoverage withBusinessArrangement(String value) {
        setBusinessArrangement(value);
        return this;
    }

    // A null array is ignored, but null entries inside a non-null array are added as they are. For
    // example, withPreAuthRef("a", null) leaves a list of two entries, the second null.
    public ClaimCoverage withPreAuthRef(String... values) {
        if (values!= null) {
            for (String value: values) {
                // Goes through the getter so that the list is created if this is the first entry.
                getPreAuthRef().add(value);
            }
        }
        return this;
    }

    // Appends to any entries already present instead of replacing them; a null collection is
    // skipped, and the entries are added in the collection's iteration order.
    public ClaimCoverage withPreAuthRef(Collection<String> values) {
        if (values!= null) {
            getPreAuthRef().addAll(values);
        }
        return this;
    }

    public ClaimCoverage withClaimResponse(Reference value) {
        setClaimResponse(value);
        return this;
    }

    public ClaimCoverage withOriginalRuleset(Coding value) {
        setOriginalRuleset(value);
        return this;
    }

    // Appends to the list returned by the inherited getModifierExtension, so the fluent chain can
    // cover inherited members and keep returning ClaimCoverage instead of the supertype.
    public ClaimCoverage withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the call above; null is skipped and existing entries are kept.
    public ClaimCoverage withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Appends to the inherited extension list through getExtension, following the same null
    // handling as the modifier form.
    public ClaimCoverage withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimCoverage withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Sets the inherited id through setId and returns this type so that chaining can continue.
    public ClaimCoverage withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Compares field by field through the given strategy and returns false at the first
    // difference. The instanceof test comes first, so a null argument or another type gives false
    // before any field is read. Identity then gives a quick true, and the inherited fields are
    // checked through super before the fields of this class.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimCoverage)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast is safe because the instanceof test above has already passed.
        final ClaimCoverage that = ((ClaimCoverage) object);
        {
            PositiveInt lhsSequence;
            lhsSequence = this.getSequence();
            PositiveInt rhsSequence;
            rhsSequence = that.getSequence();
            // Each locator is extended with the property name so the strategy can tell which field
            // it is comparing; the same pattern repeats for every field below.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequence", lhsSequence), LocatorUtils.property(thatLocator, "sequence", rhsSequence), lhsSequence, rhsSequence)) {
                return false;
            }
        }
        {
            Boolean lhsFocal;
            lhsFocal = this.getFocal();
            Boolean rhsFocal;
            rhsFocal = that.getFocal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "focal", lhsFocal), LocatorUtils.property(thatLocator, "focal", rhsFocal), lhsFocal, rhsFocal)) {
                return false;
            }
        }
        {
            Identifier lhsCoverageIdentifier;
            lhsCoverageIdentifier = this.getCoverageIdentifier();
            Identifier rhsCoverageIdentifier;
            rhsCoverageIdentifier = that.getCoverageIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageIdentifier", lhsCoverageIdentifier), LocatorUtils.property(thatLocator, "coverageIdentifier", rhsCoverageIdentifier), lhsCoverageIdentifier, rhsCoverageIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsCoverageReference;
            lhsCoverageReference = this.getCoverageReference();
            Reference rhsCoverageReference;
            rhsCoverageReference = that.getCoverageReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "coverageReference", lhsCoverageReference), LocatorUtils.property(thatLocator, "coverageReference", rhsCoverageReference), lhsCoverageReference, rhsCoverageReference)) {
                return false;
            }
        }
        {
            String lhsBusinessArrangement;
            lhsBusinessArrangement = this.getBusinessArrangement();
            String rhsBusinessArrangement;
            rhsBusinessArrangement = that.getBusinessArrangement();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "businessArrangement", lhsBusinessArrangement), LocatorUtils.property(thatLocator, "businessArrangement", rhsBusinessArrangement), lhsBusinessArrangement, rhsBusinessArrangement)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsPreAuthRef;
            // Reads the fields directly instead of calling getPreAuthRef, since the getter would
            // create empty lists on both objects as a side effect of comparing them. An empty list
            // and a null field both become null, so an object holding [] compares equal to one
            // that never touched the list.
            lhsPreAuthRef = ((this.preAuthRef != null)&&(!this.preAuthRef.isEmpty())?this.getPreAuthRef():null);
            java.util.List<String> rhsPreAuthRef;
            rhsPreAuthRef = ((that.preAuthRef != null)&&(!that.preAuthRef.isEmpty())?that.getPreAuthRef():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "preAuthRef", lhsPreAuthRef), LocatorUtils.property(thatLocator, "preAuthRef", rhsPreAuthRef), lhsPreAuthRef, rhsPreAuthRef)) {
                return false;
            }
        }
        {
            Reference lhsClaimResponse;
            lhsClaimResponse = this.getClaimResponse();
            Reference rhsClaimResponse;
            rhsClaimResponse = that.getClaimResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "claimResponse", lhsClaimResponse), LocatorUtils.property(thatLocator, "claimResponse", rhsClaimResponse), lhsClaimResponse, rhsClaimResponse)) {
                return false;
            }
        }
        {
            Coding lhsOriginalRuleset;
            lhsOriginalRuleset = this.getOriginalRuleset();
            Coding rhsOriginalRuleset;
            rhsOriginalRuleset = that.getOriginalRuleset();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "originalRuleset", lhsOriginalRuleset), LocatorUtils.property(thatLocator, "originalRuleset", rhsOriginalRuleset), lhsOriginalRuleset, rhsOriginalRuleset)) {
                return false;
            }
        }
        // Reached only when the inherited part and all eight fields have matched.
        return true;
    }

    // Default equality uses the shared JAXBEqualsStrategy instance and starts with no locators,
    // since there is no enclosing path at the top level.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds each field into the running value in propOrder
    // order, so moving a block changes every hash produced. Only fields that equals also compares
    // are used, which keeps equal objects hashing alike.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequence", theSequence), currentHashCode, theSequence);
        }
        {
            Boolean theFocal;
            theFocal = this.getFocal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "focal", theFocal), currentHashCode, theFocal);
        }
        {
            Identifier theCoverageIdentifier;
            theCoverageIdentifier = this.getCoverageIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageIdentifier", theCoverageIdentifier), currentHashCode, theCoverageIdentifier);
        }
        {
            Reference theCoverageReference;
            theCoverageReference = this.getCoverageReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "coverageReference", theCoverageReference), currentHashCode, theCoverageReference);
        }
        {
            String theBusinessArrangement;
            theBusinessArrangement = this.getBusinessArrangement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "businessArrangement", theBusinessArrangement), currentHashCode, theBusinessArrangement);
        }
        {
            java.util.List<String> thePreAuthRef;
            // Same null-or-empty normalisation as in equals; without it, an object with [] and one
            // with null would be equal but could hash differently.
            thePreAuthRef = ((this.preAuthRef != null)&&(!this.preAuthRef.isEmpty())?this.getPreAuthRef():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "preAuthRef", thePreAuthRef), currentHashCode, thePreAuthRef);
        }
        {
            Reference theClaimResponse;
            theClaimResponse = this.getClaimResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "claimResponse", theClaimResponse), currentHashCode, theClaimResponse);
        }
        {
            Coding theOriginalRuleset;
            theOriginalRuleset = this.getOriginalRuleset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "originalRuleset", theOriginalRuleset), currentHashCode, theOriginalRuleset);
        }
        // The result is whatever the strategy accumulated; no further mixing happens here.
        return currentHashCode;
    }

    // Pairs with equals(Object), using the matching JAXBHashCodeStrategy instance and no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Renders through JAXBToStringStrategy into a fresh buffer; append does the actual work.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps the field text in the strategy's start and end markers, so appendFields can also be
    // called on its own to add fields into an enclosing object's text.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        // Runs between the markers so that inherited and local fields appear together inside one
        // object.
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then this class's fields in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequence;
            theSequence = this.getSequence();
            strategy.appendField(locator, this, "sequence", buffer, theSequence);
        }
        {
            Boolean theFocal;
            theFocal = this.getFocal();
            strategy.appendField(locator, this, "focal", buffer, theFocal);
        }
        {
            Identifier theCoverageIdentifier;
            theCoverageIdentifier = this.getCoverageIdentifier();
            strategy.appendField(locator, this, "coverageIdentifier", buffer, theCoverageIdentifier);
        }
        {
            Reference theCoverageReference;
            theCoverageReference = this.getCoverageReference();
            strategy.appendField(locator, this, "coverageReference", buffer, theCoverageReference);
        }
        {
            String theBusinessArrangement;
            theBusinessArrangement = this.getBusinessArrangement();
            strategy.appendField(locator, this, "businessArrangement", buffer, theBusinessArrangement);
        }
        {
            java.util.List<String> thePreAuthRef;
            // An empty preAuthRef list is passed as null, matching equals and hashCode, and the
            // getter is avoided so printing does not create a list.
            thePreAuthRef = ((this.preAuthRef != null)&&(!this.preAuthRef.isEmpty())?this.getPreAuthRef():null);
            strategy.appendField(locator, this, "preAuthRef", buffer, thePreAuthRef);
        }
        {
            Reference theClaimResponse;
            theClaimResponse = this.getClaimResponse();
            strategy.appendField(locator, this, "claimResponse", buffer, theClaimResponse);
        }
        {
            Coding theOriginalRuleset;
            theOriginalRuleset = this.getOriginalRuleset();
            strategy.appendField(locator, this, "originalRuleset", buffer, theOriginalRuleset);
        }
        // Returns the same buffer it was given, with this object's fields appended.
        return buffer;
    }

}
