/*
 * Holds one related-action entry of an action definition as a JAXB-bound element. Its five fields
 * are filled either by XML unmarshalling through field access or by the setters and the chaining
 * with-methods, and are read back through the getters. Equality, hashing and text output all come
 * from the jaxb2-commons strategy interfaces. Each of them first delegates to the Element
 * superclass and then visits actionIdentifier, relationship, offsetQuantity, offsetRange and
 * anchor in that fixed order. The no-argument equals, hashCode and toString only call the strategy
 * versions with the library's default JAXB strategy instances and null locators.
 */
package org.hl7.fhir;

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
 * <p>Java class for ActionDefinition.RelatedAction complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ActionDefinition.RelatedAction">
 *   &lt;complexContent>
 *     &lt;extension base="{http://hl7.org/fhir}Element">
 *       &lt;sequence>
 *         &lt;element name="actionIdentifier" type="{http://hl7.org/fhir}Identifier"/>
 *         &lt;element name="relationship" type="{http://hl7.org/fhir}ActionRelationshipType"/>
 *         &lt;choice minOccurs="0">
 *           &lt;element name="offsetQuantity" type="{http://hl7.org/fhir}Duration"/>
 *           &lt;element name="offsetRange" type="{http://hl7.org/fhir}Range"/>
 *         &lt;/choice>
 *         &lt;element name="anchor" type="{http://hl7.org/fhir}ActionRelationshipAnchor" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionDefinition.RelatedAction", propOrder = {
    "actionIdentifier",
    "relationship",
    "offsetQuantity",
    "offsetRange",
    "anchor"
})
public class ActionDefinitionRelatedAction
    extends Element
    implements Equals, HashCode, ToString
{

    // The annotation marks this as required in the schema, but the field starts as null and
    // setActionIdentifier accepts null. Because access is by field, JAXB reads and writes this
    // field directly during marshalling and unmarshalling, bypassing the getter and setter.
    @XmlElement(required = true)
    protected Identifier actionIdentifier;
    @XmlElement(required = true)
    protected ActionRelationshipType relationship;
    // offsetQuantity and offsetRange are the two branches of an optional choice in the schema.
    // Nothing in this class keeps them exclusive: setting one leaves the other as it was, and both
    // take part in equals, hashCode and toString.
    protected Duration offsetQuantity;
    protected Range offsetRange;
    // Optional in the schema, so null here means the anchor element is absent.
    protected ActionRelationshipAnchor anchor;

    /**
     * Gets the value of the actionIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link Identifier }
     *     
     */
    public Identifier getActionIdentifier() {
        return actionIdentifier;
    }

    /**
     * Sets the value of the actionIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identifier }
     *     
     */
    public void setActionIdentifier(Identifier value) {
        this.actionIdentifier = value;
    }

    /**
     * Gets the value of the relationship property.
     * 
     * @return
     *     possible object is
     *     {@link ActionRelationshipType }
     *     
     */
    public ActionRelationshipType getRelationship() {
        return relationship;
    }

    /**
     * Sets the value of the relationship property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionRelationshipType }
     *     
     */
    public void setRelationship(ActionRelationshipType value) {
        this.relationship = value;
    }

    /**
     * Gets the value of the offsetQuantity property.
     * 
     * @return
     *     possible object is
     *     {@link Duration }
     *     
     */
    public Duration getOffsetQuantity() {
        return offsetQuantity;
    }

    /**
     * Sets the value of the offsetQuantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Duration }
     *     
     */
    public void setOffsetQuantity(Duration value) {
        this.offsetQuantity = value;
    }

    /**
     * Gets the value of the offsetRange property.
     * 
     * @return
     *     possible object is
     *     {@link Range }
     *     
     */
    public Range getOffsetRange() {
        return offsetRange;
    }

    /**
     * Sets the value of the offsetRange property.
     * 
     * @param value
     *     allowed object is
     *     {@link Range }
     *     
     */
    public void setOffsetRange(Range value) {
        this.offsetRange = value;
    }

    /**
     * Gets the value of the anchor property.
     * 
     * @return
     *     possible object is
     *     {@link ActionRelationshipAnchor }
     *     
     */
    public ActionRelationshipAnchor getAnchor() {
        return anchor;
    }

    /**
     * Sets the value of the anchor property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionRelationshipAnchor }
     *     
     */
    public void setAnchor(ActionRelationshipAnchor value) {
        this.anchor = value;
    }

    // The with-methods call the plain setters and return this, so calls can be chained, as in new
    // ActionDefinitionRelatedAction().withRelationship(r).withAnchor(a). Any check or side effect
    // added to a setter therefore applies here too.
    public ActionDefinitionRelatedAction withActionIdentifier(Identifier value) {
        setActionIdentifier(value);
        return this;
    }

    public ActionDefinitionRelatedAction withRelationship(ActionRelationshipType value) {
        setRelationship(value);
        return this;
    }

    public ActionDefinitionRelatedAction withOffsetQuantity(Duration value) {
        setOffsetQuantity(value);
        return this;
    }

    public ActionDefinitionRelatedAction withOffsetRange(Range value) {
        setOffsetRange(value);
        return this;
    }

    public ActionDefinitionRelatedAction withAnchor(ActionRelationshipAnchor value) {
        setAnchor(value);
        return this;
    }

    // A null array is ignored. Otherwise each element is passed to add on the inherited extension
    // list in array order, so repeated calls accumulate rather than replace and duplicates are
    // kept.
    public ActionDefinitionRelatedAction withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Accumulates like the varargs form but with a single addAll; a null collection leaves the
    // list untouched.
    public ActionDefinitionRelatedAction withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Replaces the inherited id through setId; it does not append.
    public ActionDefinitionRelatedAction withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test runs first, so a null argument or an object of another type returns
        // false without reaching the strategy.
        if (!(object instanceof ActionDefinitionRelatedAction)) {
            return false;
        }
        // The identity check skips the property-by-property walk when an object is compared with
        // itself.
        if (this == object) {
            return true;
        }
        // Fields inherited from Element are compared before these five, and a mismatch there ends
        // the comparison.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail after the instanceof check. Each block below compares one property
        // pair and returns on the first difference, so later properties are not visited.
        final ActionDefinitionRelatedAction that = ((ActionDefinitionRelatedAction) object);
        {
            Identifier lhsActionIdentifier;
            lhsActionIdentifier = this.getActionIdentifier();
            Identifier rhsActionIdentifier;
            rhsActionIdentifier = that.getActionIdentifier();
            // Null is a legal value on either side; whether two nulls, or a null against a value,
            // count as equal is decided by the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "actionIdentifier", lhsActionIdentifier), LocatorUtils.property(thatLocator, "actionIdentifier", rhsActionIdentifier), lhsActionIdentifier, rhsActionIdentifier)) {
                return false;
            }
        }
        {
            ActionRelationshipType lhsRelationship;
            lhsRelationship = this.getRelationship();
            ActionRelationshipType rhsRelationship;
            rhsRelationship = that.getRelationship();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "relationship", lhsRelationship), LocatorUtils.property(thatLocator, "relationship", rhsRelationship), lhsRelationship, rhsRelationship)) {
                return false;
            }
        }
        {
            Duration lhsOffsetQuantity;
            lhsOffsetQuantity = this.getOffsetQuantity();
            Duration rhsOffsetQuantity;
            rhsOffsetQuantity = that.getOffsetQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "offsetQuantity", lhsOffsetQuantity), LocatorUtils.property(thatLocator, "offsetQuantity", rhsOffsetQuantity), lhsOffsetQuantity, rhsOffsetQuantity)) {
                return false;
            }
        }
        {
            Range lhsOffsetRange;
            lhsOffsetRange = this.getOffsetRange();
            Range rhsOffsetRange;
            rhsOffsetRange = that.getOffsetRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "offsetRange", lhsOffsetRange), LocatorUtils.property(thatLocator, "offsetRange", rhsOffsetRange), lhsOffsetRange, rhsOffsetRange)) {
                return false;
            }
        }
        {
            ActionRelationshipAnchor lhsAnchor;
            lhsAnchor = this.getAnchor();
            ActionRelationshipAnchor rhsAnchor;
            rhsAnchor = that.getAnchor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "anchor", lhsAnchor), LocatorUtils.property(thatLocator, "anchor", rhsAnchor), lhsAnchor, rhsAnchor)) {
                return false;
            }
        }
        // Reached only when the superclass part and all five properties matched.
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Passes null locators and the library's shared default strategy, so equals(Object)
        // follows the same per-property rules as the locator-aware version.
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The running hash starts from the Element part, and each property is folded in turn. The
        // order affects the result, and the properties visited must stay the same set as in equals
        // so that equal objects hash alike.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "actionIdentifier", theActionIdentifier), currentHashCode, theActionIdentifier);
        }
        {
            ActionRelationshipType theRelationship;
            theRelationship = this.getRelationship();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "relationship", theRelationship), currentHashCode, theRelationship);
        }
        {
            Duration theOffsetQuantity;
            theOffsetQuantity = this.getOffsetQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "offsetQuantity", theOffsetQuantity), currentHashCode, theOffsetQuantity);
        }
        {
            Range theOffsetRange;
            theOffsetRange = this.getOffsetRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "offsetRange", theOffsetRange), currentHashCode, theOffsetRange);
        }
        {
            ActionRelationshipAnchor theAnchor;
            theAnchor = this.getAnchor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "anchor", theAnchor), currentHashCode, theAnchor);
        }
        // The result depends on the Element part and on all five properties, null ones included,
        // with the strategy supplying the contribution of each value.
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Uses the same default-strategy pattern as equals(Object), keeping the two consistent for
        // use in hash-based collections.
        return this.hashCode(null, strategy);
    }

    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Uses a null locator and a fresh builder; append writes the start marker, all fields,
        // then the end marker into it.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start and end markers bracket appendFields, so a subclass that overrides
        // appendFields keeps the same framing.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Element fields are written first, then these five in schema order. The strategy also
        // receives null values and decides how to render them.
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theActionIdentifier;
            theActionIdentifier = this.getActionIdentifier();
            strategy.appendField(locator, this, "actionIdentifier", buffer, theActionIdentifier);
        }
        {
            ActionRelationshipType theRelationship;
            theRelationship = this.getRelationship();
            strategy.appendField(locator, this, "relationship", buffer, theRelationship);
        }
        {
            Duration theOffsetQuantity;
            theOffsetQuantity = this.getOffsetQuantity();
            strategy.appendField(locator, this, "offsetQuantity", buffer, theOffsetQuantity);
        }
        {
            Range theOffsetRange;
            theOffsetRange = this.getOffsetRange();
            strategy.appendField(locator, this, "offsetRange", buffer, theOffsetRange);
        }
        {
            ActionRelationshipAnchor theAnchor;
            theAnchor = this.getAnchor();
            strategy.appendField(locator, this, "anchor", buffer, theAnchor);
        }
        // Returns the same builder that was passed in, so callers can keep appending to it.
        return buffer;
    }

}
