/*
 * Binds the XML complex type Contract.Agent1: an optional actor Reference plus a lazily created
 * list of CodeableConcept roles, placed after the BackboneElement fields in propOrder order. Roles
 * are added through the live list from getRole or the withRole helpers; no setter exists for them.
 * equals, hashCode and toString first run the BackboneElement logic and then handle actor and
 * role, in that order. In all three, a role list that is null and one that is empty count as the
 * same value.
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
 * <p>Java class for Contract.Agent1 complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contract.Agent1", propOrder = {
    "actor",
    "role"
})
public class ContractAgent1
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Null until setActor or withActor assigns it.
    protected Reference actor;
    // Allocated only on the first getRole call; direct readers must expect null as well as an
    // empty list.
    protected java.util.List<CodeableConcept> role;

    public Reference getActor() {
        return actor;
    }

    public void setActor(Reference value) {
        this.actor = value;
    }

    // Hands out the backing list itself, so edits through it change this object. The first call
    // replaces null with a new empty ArrayList, even when the caller only reads.
    public java.util.List<CodeableConcept> getRole() {
        if (role == null) {
            role = new ArrayList<CodeableConcept>();
        }
        return this.role;
    }

    // Overwrites the current actor and returns this; a null argument unsets it.
    public ContractAgent1 withActor(Reference value) {
        setActor(value);
        return this;
    }

    // Adds the given roles after those already present, in argument order. Nothing is added for a
    // null array, and repeated values stay.
    public ContractAgent1 withRole(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getRole().add(value);
            }
        }
        return this;
    }

    // Guards against null because addAll throws for a null collection; otherwise it appends every
    // element.
    public ContractAgent1 withRole(Collection<CodeableConcept> values) {
        if (values!= null) {
            getRole().addAll(values);
        }
        return this;
    }

    public ContractAgent1 withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Appends to getExtension's list in argument order; a null array is ignored.
    public ContractAgent1 withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ContractAgent1 withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Targets the separate list from getModifierExtension, not the one from getExtension.
    public ContractAgent1 withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ContractAgent1 withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Stops at the first difference. The order is type test (false for null), identity, inherited
    // fields through super, actor, then role.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        if (!(object instanceof ContractAgent1)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContractAgent1 that = ((ContractAgent1) object);
        {
            Reference lhsActor;
            lhsActor = this.getActor();
            Reference rhsActor;
            rhsActor = that.getActor();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "actor", lhsActor), LocatorUtils.property(thatLocator, "actor", rhsActor), lhsActor, rhsActor)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsRole;
            // Reads the field, not getRole, so comparing never allocates a list. Both null and
            // empty become null, so role null on one side and [] on the other compare equal.
            lhsRole = ((this.role!= null)&&(!this.role.isEmpty()))?this.getRole():null;
            java.util.List<CodeableConcept> rhsRole;
            rhsRole = ((that.role!= null)&&(!that.role.isEmpty()))?that.getRole():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "role", lhsRole), LocatorUtils.property(thatLocator, "role", rhsRole), lhsRole, rhsRole)) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Reference theActor;
            theActor = this.getActor();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "actor", theActor), currentHashCode, theActor);
        }
        {
            java.util.List<CodeableConcept> theRole;
            // Applies the same null-or-empty rule as equals, so objects equal only by that rule
            // still hash alike; actor is folded in before role.
            theRole = ((this.role!= null)&&(!this.role.isEmpty()))?this.getRole():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "role", theRole), currentHashCode, theRole);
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
        append(null, buffer, strategy);
        return buffer.toString();
    }

    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Reference theActor;
            theActor = this.getActor();
            strategy.appendField(locator, this, "actor", buffer, theActor);
        }
        {
            java.util.List<CodeableConcept> theRole;
            // Prints an empty role list as null, the same way equals treats it.
            theRole = ((this.role!= null)&&(!this.role.isEmpty()))?this.getRole():null;
            strategy.appendField(locator, this, "role", buffer, theRole);
        }
        return buffer;
    }

}
