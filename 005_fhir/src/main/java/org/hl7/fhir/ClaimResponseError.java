/*
 * A JAXB-bound data holder with three positive-integer link ids and one coding, plus the id and
 * extension lists it inherits from BackboneElement. None of its own fields is a list, so every own
 * setter simply replaces a reference. The with* variants wrap those setters, or append to the
 * inherited extension lists, and return the same instance for chaining. equals, hashCode and
 * toString delegate to BackboneElement first. They then pass the four fields, in propOrder,
 * through jaxb2_commons strategies.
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
 * <p>Java class for ClaimResponse.Error complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimResponse.Error", propOrder = {
    "sequenceLinkId",
    "detailSequenceLinkId",
    "subdetailSequenceLinkId",
    "code"
})
public class ClaimResponseError
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // The three link ids are independent; nothing here checks that they agree. For example, a
    // subdetail id may be set while the detail id stays null.
    protected PositiveInt sequenceLinkId;
    protected PositiveInt detailSequenceLinkId;
    protected PositiveInt subdetailSequenceLinkId;
    // Coding carried by this entry. Like the ids, it is null until set and is stored by reference.
    protected Coding code;

    // Returns the stored reference directly; null when never set.
    public PositiveInt getSequenceLinkId() {
        return sequenceLinkId;
    }

    // Replaces the reference with no validation; passing null clears the value.
    public void setSequenceLinkId(PositiveInt value) {
        this.sequenceLinkId = value;
    }

    public PositiveInt getDetailSequenceLinkId() {
        return detailSequenceLinkId;
    }

    // Plain replacement with no check against sequenceLinkId, so either id can be set without the
    // other.
    public void setDetailSequenceLinkId(PositiveInt value) {
        this.detailSequenceLinkId = value;
    }

    public PositiveInt getSubdetailSequenceLinkId() {
        return subdetailSequenceLinkId;
    }

    // Plain replacement, like the other two link-id setters.
    public void setSubdetailSequenceLinkId(PositiveInt value) {
        this.subdetailSequenceLinkId = value;
    }

    public Coding getCode() {
        return code;
    }

    // Stores the coding reference directly; passing null clears the value.
    public void setCode(Coding value) {
        this.code = value;
    }

    // Delegates to the setter and returns this. A chain such as withSequenceLinkId(a).withCode(c)
    // therefore fills both fields on one object.
    public ClaimResponseError withSequenceLinkId(PositiveInt value) {
        setSequenceLinkId(value);
        return this;
    }

    public ClaimResponseError withDetailSequenceLinkId(PositiveInt value) {
        setDetailSequenceLinkId(value);
        return this;
    }

    public ClaimResponseError withSubdetailSequenceLinkId(PositiveInt value) {
        setSubdetailSequenceLinkId(value);
        return this;
    }

    public ClaimResponseError withCode(Coding value) {
        setCode(value);
        return this;
    }

    // Sets the id inherited from BackboneElement and returns this for chaining.
    public ClaimResponseError withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to the inherited extension list. A null array is ignored, while null elements in a
    // non-null array are added.
    public ClaimResponseError withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Collection form of the extension append; a null collection leaves the list untouched.
    public ClaimResponseError withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same append rules as withExtension, applied to the separate inherited modifier-extension
    // list.
    public ClaimResponseError withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ClaimResponseError withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // The instanceof test runs first, so null and other types return false before the identity
    // shortcut is reached. Inherited state is checked through super. The four fields are then
    // compared in declaration order, returning false at the first mismatch. Because there are no
    // lists of its own, the null-versus-empty rule applies here only to the inherited state.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ClaimResponseError)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ClaimResponseError that = ((ClaimResponseError) object);
        {
            PositiveInt lhsSequenceLinkId;
            lhsSequenceLinkId = this.getSequenceLinkId();
            PositiveInt rhsSequenceLinkId;
            rhsSequenceLinkId = that.getSequenceLinkId();
            // The strategy receives a child locator named after the property, along with both
            // values. Either value may be null, and two nulls compare equal under the JAXB
            // strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "sequenceLinkId", lhsSequenceLinkId), LocatorUtils.property(thatLocator, "sequenceLinkId", rhsSequenceLinkId), lhsSequenceLinkId, rhsSequenceLinkId)) {
                return false;
            }
        }
        {
            PositiveInt lhsDetailSequenceLinkId;
            lhsDetailSequenceLinkId = this.getDetailSequenceLinkId();
            PositiveInt rhsDetailSequenceLinkId;
            rhsDetailSequenceLinkId = that.getDetailSequenceLinkId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "detailSequenceLinkId", lhsDetailSequenceLinkId), LocatorUtils.property(thatLocator, "detailSequenceLinkId", rhsDetailSequenceLinkId), lhsDetailSequenceLinkId, rhsDetailSequenceLinkId)) {
                return false;
            }
        }
        {
            PositiveInt lhsSubdetailSequenceLinkId;
            lhsSubdetailSequenceLinkId = this.getSubdetailSequenceLinkId();
            PositiveInt rhsSubdetailSequenceLinkId;
            rhsSubdetailSequenceLinkId = that.getSubdetailSequenceLinkId();
            // The subdetail id is compared on its own. Two errors that share the other ids but
            // differ only here are not equal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subdetailSequenceLinkId", lhsSubdetailSequenceLinkId), LocatorUtils.property(thatLocator, "subdetailSequenceLinkId", rhsSubdetailSequenceLinkId), lhsSubdetailSequenceLinkId, rhsSubdetailSequenceLinkId)) {
                return false;
            }
        }
        {
            Coding lhsCode;
            lhsCode = this.getCode();
            Coding rhsCode;
            rhsCode = that.getCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        return true;
    }

    // Plain equals uses the shared JAXB equals strategy with null locators. It must keep the same
    // field set as hashCode().
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in each field in the same order equals compares
    // them, passing the previous value as the seed each time. Adding or dropping a field here
    // without the same change in equals would break the hash contract.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "sequenceLinkId", theSequenceLinkId), currentHashCode, theSequenceLinkId);
        }
        {
            PositiveInt theDetailSequenceLinkId;
            theDetailSequenceLinkId = this.getDetailSequenceLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "detailSequenceLinkId", theDetailSequenceLinkId), currentHashCode, theDetailSequenceLinkId);
        }
        {
            PositiveInt theSubdetailSequenceLinkId;
            theSubdetailSequenceLinkId = this.getSubdetailSequenceLinkId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subdetailSequenceLinkId", theSubdetailSequenceLinkId), currentHashCode, theSubdetailSequenceLinkId);
        }
        {
            Coding theCode;
            theCode = this.getCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        return currentHashCode;
    }

    // Plain hashCode uses the shared JAXB hash strategy with no locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text by running append into a fresh buffer with the JAXB toString strategy.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field output with the strategy's start and end markers and returns the same
    // buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields are written first through super, then the three link ids and the code in
    // propOrder. Unset values are passed to the strategy as null.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            PositiveInt theSequenceLinkId;
            theSequenceLinkId = this.getSequenceLinkId();
            strategy.appendField(locator, this, "sequenceLinkId", buffer, theSequenceLinkId);
        }
        {
            PositiveInt theDetailSequenceLinkId;
            theDetailSequenceLinkId = this.getDetailSequenceLinkId();
            strategy.appendField(locator, this, "detailSequenceLinkId", buffer, theDetailSequenceLinkId);
        }
        {
            PositiveInt theSubdetailSequenceLinkId;
            theSubdetailSequenceLinkId = this.getSubdetailSequenceLinkId();
            strategy.appendField(locator, this, "subdetailSequenceLinkId", buffer, theSubdetailSequenceLinkId);
        }
        {
            Coding theCode;
            theCode = this.getCode();
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        return buffer;
    }

}
