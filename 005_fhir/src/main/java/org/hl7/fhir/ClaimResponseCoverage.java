/*
 * Holds one coverage entry of a claim response as a JAXB-bound bean: seven fields, reached through
 * plain getters and setters, through fluent with-methods that return this for chaining, and by
 * JAXB itself through the fields. The one list, preAuthRef, is created lazily by its getter and
 * has no setter, so callers add to the live list. Equality, hashing and toString use jaxb2_commons
 * strategies. Each first hands off to the superclass, then walks this class's fields in one fixed
 * order, and each treats an empty preAuthRef exactly like an absent one, so the three stay
 * consistent.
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
 * FIELD access makes JAXB read and write the fields directly rather than through the getters, so
 * marshalling never triggers the lazy list creation in getPreAuthRef. The propOrder names must
 * match the field names exactly and fix the order of the child elements in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.Coverage", propOrder = {
    "sequence",
    "focal",
    "coverageIdentifier",
    "coverageReference",
    "businessArrangement",
    "preAuthRef",
    "claimResponse"
})
public class ClaimResponseCoverage
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Marked required for the XML schema only; nothing in this class rejects null, and setSequence
    // accepts it.
    @XmlElement(required = true)
    protected PositiveInt sequence;
    // Required in the schema like sequence, but still nullable here, since it is a wrapper type
    // set through setFocal.
    @XmlElement(required = true)
    protected Boolean focal;
    // Optional; may stay null and is then left out of the XML.
    protected Identifier coverageIdentifier;
    protected Reference coverageReference;
    // Written as the unqualified String, which Java resolves to a String type in this package
    // before java.lang.String if one exists, so it need not be the same type as the
    // java.lang.String used by withId and toString.
    protected String businessArrangement;
    // Stays null until getPreAuthRef is first called, so null and empty both mean no entries;
    // equals, hashCode and appendFields rely on that by mapping empty to null.
    protected java.util.List<String> preAuthRef;
    protected Reference claimResponse;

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
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the preAuthRef property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPreAuthRef().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public java.util.List<String> getPreAuthRef() {
        // Lazy creation means even a read-only call to the getter leaves an empty list behind; the
        // comparison methods below read the field directly so that they do not cause this side
        // effect.
        if (preAuthRef == null) {
            preAuthRef = new ArrayList<String>();
        }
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

    // Each single-value with-method just calls the matching setter and returns this, so calls
    // chain, e.g. new ClaimResponseCoverage().withSequence(s).withFocal(f).
    public ClaimResponseCoverage withSequence(PositiveInt value) {
        setSequence(value);
        return this;
    }

    public ClaimResponseCoverage withFocal(Boolean value) {
        setFocal(value);
        return this;
    }

    public ClaimResponseCoverage withCoverageIdentifier(Identifier value) {
        setCoverageIdentifier(value);
        return this;
    }

    public ClaimResponseCoverage withCoverageReference(Reference value) {
        setCoverageReference(value);
        return this;
    }

    public ClaimResponseCoverage withBusinessArrangement(String value) {
        setBusinessArrangement(value);
        return this;
    }

    // Appends rather than replaces: existing entries stay and the new ones follow in argument
    // order. A null array is ignored, but null elements inside the array are added as they are.
    public ClaimResponseCoverage withPreAuthRef(String... values) {
        if (values!= null) {
            for (String value: values) {
                getPreAuthRef().add(value);
            }
        }
        return this;
    }

    // Same as the varargs form but copies all elements through addAll in the collection's
    // iteration order; a null collection leaves the list untouched.
    public ClaimResponseCoverage withPreAuthRef(Collection<String> values) {
        if (values!= null) {
            getPreAuthRef().addAll(values);
        }
        return this;
    }

    public ClaimResponseCoverage withClaimResponse(Reference value) {
        setClaimResponse(value);
        return this;
    }

    // Adds to the list returned by the inherited getModifierExtension, so the additions land in
    // the superclass's state rather than in a field of this class.
    public ClaimResponseCoverage withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseCoverage withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Same appending pattern as withModifierExtension, applied to the inherited getExtension list.
    public ClaimResponseCoverage withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseCoverage withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Takes java.lang.String, written out in full, and passes it to the inherited setId.
    public ClaimResponseCoverage withId(java.lang.String value) {
        setId(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes first, so a null argument or an object of another class returns
        // false before any field is read.
        if (!(object instanceof ClaimResponseCoverage)) {
            return false;
        }
        // Identity short-circuits the field walk; it comes after the type check only because a
        // null object has already been handled.
        if (this == object) {
            return true;
        }
        // Inherited fields are compared first by the superclass; a false there ends the check
        // before any field here is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // Each block below compares one property through the strategy and returns false at the
        // first mismatch, so later fields are skipped once one differs.
        final ClaimResponseCoverage that = ((ClaimResponseCoverage) object);
        {
            PositiveInt lhsSequence;
            lhsSequence = this.getSequence();
            PositiveInt rhsSequence;
            rhsSequence = that.getSequence();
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
            // Maps an empty list to null on both sides before comparing, e.g. an object whose
            // preAuthRef was never touched and one whose getter created an empty list both yield
            // null here, so the strategy sees null against null and they count as equal. Checking
            // the field before calling the getter keeps equals from creating lists on either
            // object.
            lhsPreAuthRef = ((this.preAuthRef!= null)&&(!this.preAuthRef.isEmpty()))?this.getPreAuthRef():null;
            java.util.List<String> rhsPreAuthRef;
            rhsPreAuthRef = ((that.preAuthRef!= null)&&(!that.preAuthRef.isEmpty()))?that.getPreAuthRef():null;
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
        // Reached only when the superclass and all seven fields matched.
        return true;
    }

    // Uses the shared JAXBEqualsStrategy instance with null locators, so no property path is built
    // for the compared objects.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the superclass hash and folds in each field in the same order as equals, passing
    // the running value to each strategy call; reordering the blocks changes the numbers produced,
    // so hashes stored earlier under the old order would no longer match.
    @Override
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
            // Applies the same empty-to-null mapping as equals, so the two objects that equals
            // treats as equal (no list versus an empty list) also get the same hash.
            thePreAuthRef = ((this.preAuthRef!= null)&&(!this.preAuthRef.isEmpty()))?this.getPreAuthRef():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "preAuthRef", thePreAuthRef), currentHashCode, thePreAuthRef);
        }
        {
            Reference theClaimResponse;
            theClaimResponse = this.getClaimResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "claimResponse", theClaimResponse), currentHashCode, theClaimResponse);
        }
        return currentHashCode;
    }

    // Pairs with equals(Object) by using the matching JAXB strategy instance and a null locator,
    // keeping the equals/hashCode contract intact.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text in a new StringBuilder through append, with the shared JAXBToStringStrategy
    // deciding the layout.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Start, fields, end must run in this order so the strategy can wrap the field list in its
    // opening and closing markers; the same buffer is returned for chaining.
    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written before this class's own, following the same
        // superclass-first order as equals and hashCode.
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
            // An empty list is printed as null, matching equals and hashCode, so two equal objects
            // also print the same.
            thePreAuthRef = ((this.preAuthRef!= null)&&(!this.preAuthRef.isEmpty()))?this.getPreAuthRef():null;
            strategy.appendField(locator, this, "preAuthRef", buffer, thePreAuthRef);
        }
        {
            Reference theClaimResponse;
            theClaimResponse = this.getClaimResponse();
            strategy.appendField(locator, this, "claimResponse", buffer, theClaimResponse);
        }
        return buffer;
    }

}
