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
 * <p>Java class for PractitionerRole.AvailableTime complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PractitionerRole.AvailableTime", propOrder = {
    "daysOfWeek",
    "allDay",
    "availableStartTime",
    "availableEndTime"
})
public class PractitionerRoleAvailableTime
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Days of week have no setter; the list returned by getDaysOfWeek is live and is changed in
    // place.
    protected java.util.List<Code> daysOfWeek;
    protected Boolean allDay;
    protected Time availableStartTime;
    protected Time availableEndTime;

    /**
     * Gets the value of the daysOfWeek property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the daysOfWeek property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDaysOfWeek().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Code }
     * 
     * 
     */
    public java.util.List<Code> getDaysOfWeek() {
        // The list is created on first access, so callers never receive null and can add to it
        // directly; equals, hashCode and appendFields read the field instead so they do not
        // trigger this.
        if (daysOfWeek == null) {
            daysOfWeek = new ArrayList<Code>();
        }
        return daysOfWeek;
    }

    /**
     * Gets the value of the allDay property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean getAllDay() {
        return allDay;
    }

    /**
     * Sets the value of the allDay property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAllDay(Boolean value) {
        this.allDay = value;
    }

    /**
     * Gets the value of the availableStartTime property.
     * 
     * @return
     *     possible object is
     *     {@link Time }
     *     
     */
    public Time getAvailableStartTime() {
        return availableStartTime;
    }

    /**
     * Sets the value of the availableStartTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Time }
     *     
     */
    public void setAvailableStartTime(Time value) {
        this.availableStartTime = value;
    }

    /**
     * Gets the value of the availableEndTime property.
     * 
     * @return
     *     possible object is
     *     {@link Time }
     *     
     */
    public Time getAvailableEndTime() {
        return availableEndTime;
    }

    /**
     * Sets the value of the availableEndTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link Time }
     *     
     */
    public void setAvailableEndTime(Time value) {
        this.availableEndTime = value;
    }

    /**
     * Adds the given items to the value of daysOfWeek (see {@link #getDaysOfWeek()}).
     * 
     * @param daysOfWeek
     *     Add the items to daysOfWeek (see {@link #getDaysOfWeek()}).
     * @return
     *     a reference to this object.
     */
    public PractitionerRoleAvailableTime withDaysOfWeek(Code... daysOfWeek) {
        // A null varargs array is ignored rather than raising an error, but null elements inside
        // it are added to the list as they are.
        if (daysOfWeek!= null) {
            for (Code value: daysOfWeek) {
                getDaysOfWeek().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given items to the value of daysOfWeek (see {@link #getDaysOfWeek()}).
     * 
     * @param daysOfWeek
     *     Add the items to daysOfWeek (see {@link #getDaysOfWeek()}).
     * @return
     *     a reference to this object.
     */
    public PractitionerRoleAvailableTime withDaysOfWeek(Collection<Code> daysOfWeek) {
        // A null collection is ignored; its elements are appended after any existing entries, and
        // nothing is removed or deduplicated.
        if (daysOfWeek!= null) {
            getDaysOfWeek().addAll(daysOfWeek);
        }
        return this;
    }

    /**
     * Sets the new value of the allDay property.
     * 
     * @param value
     *     new value of the allDay property.
     * @return
     *     a reference to this object.
     */
    public PractitionerRoleAvailableTime withAllDay(Boolean value) {
        setAllDay(value);
        return this;
    }

    /**
     * Sets the new value of the availableStartTime property.
     * 
     * @param value
     *     new value of the availableStartTime property.
     * @return
     *     a reference to this object.
     */
    public PractitionerRoleAvailableTime withAvailableStartTime(Time value) {
        setAvailableStartTime(value);
        return this;
    }

    /**
     * Sets the new value of the availableEndTime property.
     * 
     * @param value
     *     new value of the availableEndTime property.
     * @return
     *     a reference to this object.
     */
    public PractitionerRoleAvailableTime withAvailableEndTime(Time value) {
        setAvailableEndTime(value);
        return this;
    }

    /**
     * Adds the given items to the value of modifierExtension (see {@link #getModifierExtension()}).
     * 
     * @param modifierExtension
     *     Add the items to modifierExtension (see {@link #getModifierExtension()}).
     * @return
     *     a reference to this object.
     */
    @Override
    public PractitionerRoleAvailableTime withModifierExtension(Extension... modifierExtension) {
        // Adds to the inherited modifierExtension list and returns this type rather than the
        // superclass, so chained calls keep access to the setters of this class.
        if (modifierExtension!= null) {
            for (Extension value: modifierExtension) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given items to the value of modifierExtension (see {@link #getModifierExtension()}).
     * 
     * @param modifierExtension
     *     Add the items to modifierExtension (see {@link #getModifierExtension()}).
     * @return
     *     a reference to this object.
     */
    @Override
    public PractitionerRoleAvailableTime withModifierExtension(Collection<Extension> modifierExtension) {
        if (modifierExtension!= null) {
            getModifierExtension().addAll(modifierExtension);
        }
        return this;
    }

    /**
     * Adds the given items to the value of extension (see {@link #getExtension()}).
     * 
     * @param extension
     *     Add the items to extension (see {@link #getExtension()}).
     * @return
     *     a reference to this object.
     */
    @Override
    public PractitionerRoleAvailableTime withExtension(Extension... extension) {
        // Same null handling as withModifierExtension, but for the inherited extension list.
        if (extension!= null) {
            for (Extension value: extension) {
                getExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Adds the given items to the value of extension (see {@link #getExtension()}).
     * 
     * @param extension
     *     Add the items to extension (see {@link #getExtension()}).
     * @return
     *     a reference to this object.
     */
    @Override
    public PractitionerRoleAvailableTime withExtension(Collection<Extension> extension) {
        if (extension!= null) {
            getExtension().addAll(extension);
        }
        return this;
    }

    /**
     * Sets the new value of the id property.
     * 
     * @param value
     *     new value of the id property.
     * @return
     *     a reference to this object.
     */
    @Override
    public PractitionerRoleAvailableTime withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Each field is compared through the given strategy with a property locator, so a strategy can
    // report which field differed; the first mismatch returns false at once.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes before the identity check; a null argument fails instanceof and
        // returns false without touching the strategy.
        if (!(object instanceof PractitionerRoleAvailableTime)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited fields (id, extensions, modifier extensions) are compared first through the
        // superclass; any field added there is checked without changes here.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final PractitionerRoleAvailableTime that = ((PractitionerRoleAvailableTime) object);
        {
            java.util.List<Code> lhsDaysOfWeek;
            // A null list and an empty list are both folded to null before comparing, so an object
            // whose list was never touched equals one whose getter created an empty list; reading
            // the field directly here avoids creating the list as a side effect of comparison.
            lhsDaysOfWeek = ((this.daysOfWeek!= null)&&(!this.daysOfWeek.isEmpty())?this.getDaysOfWeek():null);
            java.util.List<Code> rhsDaysOfWeek;
            rhsDaysOfWeek = ((that.daysOfWeek!= null)&&(!that.daysOfWeek.isEmpty())?that.getDaysOfWeek():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "daysOfWeek", lhsDaysOfWeek), LocatorUtils.property(thatLocator, "daysOfWeek", rhsDaysOfWeek), lhsDaysOfWeek, rhsDaysOfWeek)) {
                return false;
            }
        }
        {
            // allDay, availableStartTime and availableEndTime are compared as stored, with null
            // allowed; no check is made that the start time comes before the end time.
            Boolean lhsAllDay;
            lhsAllDay = this.getAllDay();
            Boolean rhsAllDay;
            rhsAllDay = that.getAllDay();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "allDay", lhsAllDay), LocatorUtils.property(thatLocator, "allDay", rhsAllDay), lhsAllDay, rhsAllDay)) {
                return false;
            }
        }
        {
            Time lhsAvailableStartTime;
            lhsAvailableStartTime = this.getAvailableStartTime();
            Time rhsAvailableStartTime;
            rhsAvailableStartTime = that.getAvailableStartTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "availableStartTime", lhsAvailableStartTime), LocatorUtils.property(thatLocator, "availableStartTime", rhsAvailableStartTime), lhsAvailableStartTime, rhsAvailableStartTime)) {
                return false;
            }
        }
        {
            Time lhsAvailableEndTime;
            lhsAvailableEndTime = this.getAvailableEndTime();
            Time rhsAvailableEndTime;
            rhsAvailableEndTime = that.getAvailableEndTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "availableEndTime", lhsAvailableEndTime), LocatorUtils.property(thatLocator, "availableEndTime", rhsAvailableEndTime), lhsAvailableEndTime, rhsAvailableEndTime)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Plain equals uses the shared JAXB strategy with no locators, and must stay consistent
        // with hashCode, which does the same.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the superclass value and folds in each field in the fixed order
        // daysOfWeek, allDay, availableStartTime, availableEndTime; reordering these steps changes
        // every hash code produced.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Code> theDaysOfWeek;
            // The same null-or-empty folding as in equals must be kept here, or two equal objects
            // (one with a null list, one with an empty list) would get different hash codes.
            theDaysOfWeek = ((this.daysOfWeek!= null)&&(!this.daysOfWeek.isEmpty())?this.getDaysOfWeek():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "daysOfWeek", theDaysOfWeek), currentHashCode, theDaysOfWeek);
        }
        {
            Boolean theAllDay;
            theAllDay = this.getAllDay();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "allDay", theAllDay), currentHashCode, theAllDay);
        }
        {
            Time theAvailableStartTime;
            theAvailableStartTime = this.getAvailableStartTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "availableStartTime", theAvailableStartTime), currentHashCode, theAvailableStartTime);
        }
        {
            Time theAvailableEndTime;
            theAvailableEndTime = this.getAvailableEndTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "availableEndTime", theAvailableEndTime), currentHashCode, theAvailableEndTime);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Null locator with the shared JAXB strategy, matching equals so equal objects hash alike.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Output is wrapped by appendStart and appendEnd around appendFields, so subclasses only
        // need to override appendFields to add their own fields.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Superclass fields are written first, then the fields of this class in the same order
        // used by equals and hashCode.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Code> theDaysOfWeek;
            // Null and empty lists print alike, and reading the field directly keeps toString from
            // allocating a list on an untouched object.
            theDaysOfWeek = ((this.daysOfWeek!= null)&&(!this.daysOfWeek.isEmpty())?this.getDaysOfWeek():null);
            strategy.appendField(locator, this, "daysOfWeek", buffer, theDaysOfWeek);
        }
        {
            Boolean theAllDay;
            theAllDay = this.getAllDay();
            strategy.appendField(locator, this, "allDay", buffer, theAllDay);
        }
        {
            Time theAvailableStartTime;
            theAvailableStartTime = this.getAvailableStartTime();
            strategy.appendField(locator, this, "availableStartTime", buffer, theAvailableStartTime);
        }
        {
            Time theAvailableEndTime;
            theAvailableEndTime = this.getAvailableEndTime();
            strategy.appendField(locator, this, "availableEndTime", buffer, theAvailableEndTime);
        }
        return buffer;
    }

}
