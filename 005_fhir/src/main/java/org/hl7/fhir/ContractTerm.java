/*
 * Models one contract term: scalar details such as identifier, issue time, applicable period, type
 * and text, plus repeating lists of topics, actions, action reasons, agents, valued items, and
 * nested terms in group. It is bound to XML by field through JAXB, with element order fixed by
 * propOrder. Scalar fields are set by setters or chained with* methods, and each list is created
 * lazily by its getter and edited in place. Equality, hashing and text output visit the inherited
 * fields first and then every local field in the same fixed order. In each of them, every list
 * that is null or empty is treated as null.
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
 * <p>Java class for Contract.Term complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contract.Term", propOrder = {
    "identifier",
    "issued",
    "applies",
    "type",
    "subType",
    "topic",
    "action",
    "actionReason",
    "agent",
    "text",
    "valuedItem",
    "group"
})
public class ContractTerm
    extends BackboneElement
    implements Equals, HashCode, ToString
{

    // Each scalar field may be null, and nothing in this class requires any of them to be set.
    protected Identifier identifier;
    protected DateTime issued;
    protected Period applies;
    protected CodeableConcept type;
    protected CodeableConcept subType;
    // Each list field stays null until its getter or a with* method for it is called, so unused
    // lists are never allocated.
    protected java.util.List<Reference> topic;
    protected java.util.List<CodeableConcept> action;
    protected java.util.List<CodeableConcept> actionReason;
    protected java.util.List<ContractAgent1> agent;
    // Declared with the simple name String; a type of that name in this package would take
    // precedence over java.lang.String, which the file writes out in full where the JDK type is
    // meant.
    protected String text;
    protected java.util.List<ContractValuedItem1> valuedItem;
    // Terms can nest: each element is itself a ContractTerm with its own lists, so equals,
    // hashCode and toString descend into every nested term.
    protected java.util.List<ContractTerm> group;

    public Identifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Identifier value) {
        this.identifier = value;
    }

    public DateTime getIssued() {
        return issued;
    }

    public void setIssued(DateTime value) {
        this.issued = value;
    }

    public Period getApplies() {
        return applies;
    }

    public void setApplies(Period value) {
        this.applies = value;
    }

    public CodeableConcept getType() {
        return type;
    }

    public void setType(CodeableConcept value) {
        this.type = value;
    }

    public CodeableConcept getSubType() {
        return subType;
    }

    public void setSubType(CodeableConcept value) {
        this.subType = value;
    }

    // Returns the live list, creating an empty one the first time; there is no setter, so this
    // getter and withTopic are the way to change topics.
    public java.util.List<Reference> getTopic() {
        if (topic == null) {
            topic = new ArrayList<Reference>();
        }
        return this.topic;
    }

    // Like the other list getters, the first call stores a new empty list, which equals and
    // hashCode then treat the same as null.
    public java.util.List<CodeableConcept> getAction() {
        if (action == null) {
            action = new ArrayList<CodeableConcept>();
        }
        return this.action;
    }

    public java.util.List<CodeableConcept> getActionReason() {
        if (actionReason == null) {
            actionReason = new ArrayList<CodeableConcept>();
        }
        return this.actionReason;
    }

    public java.util.List<ContractAgent1> getAgent() {
        if (agent == null) {
            agent = new ArrayList<ContractAgent1>();
        }
        return this.agent;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

    public java.util.List<ContractValuedItem1> getValuedItem() {
        if (valuedItem == null) {
            valuedItem = new ArrayList<ContractValuedItem1>();
        }
        return this.valuedItem;
    }

    // Returns the live list of nested terms; adding a term here makes it part of this term's
    // equality, hash and text.
    public java.util.List<ContractTerm> getGroup() {
        if (group == null) {
            group = new ArrayList<ContractTerm>();
        }
        return this.group;
    }

    public ContractTerm withIdentifier(Identifier value) {
        setIdentifier(value);
        return this;
    }

    public ContractTerm withIssued(DateTime value) {
        setIssued(value);
        return this;
    }

    public ContractTerm withApplies(Period value) {
        setApplies(value);
        return this;
    }

    public ContractTerm withType(CodeableConcept value) {
        setType(value);
        return this;
    }

    public ContractTerm withSubType(CodeableConcept value) {
        setSubType(value);
        return this;
    }

    // A null array is ignored; each element, null or not, is appended in order after existing
    // topics.
    public ContractTerm withTopic(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getTopic().add(value);
            }
        }
        return this;
    }

    // Appends the whole non-null collection; earlier topics are kept.
    public ContractTerm withTopic(Collection<Reference> values) {
        if (values!= null) {
            getTopic().addAll(values);
        }
        return this;
    }

    public ContractTerm withAction(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getAction().add(value);
            }
        }
        return this;
    }

    public ContractTerm withAction(Collection<CodeableConcept> values) {
        if (values!= null) {
            getAction().addAll(values);
        }
        return this;
    }

    public ContractTerm withActionReason(CodeableConcept... values) {
        if (values!= null) {
            for (CodeableConcept value: values) {
                getActionReason().add(value);
            }
        }
        return this;
    }

    public ContractTerm withActionReason(Collection<CodeableConcept> values) {
        if (values!= null) {
            getActionReason().addAll(values);
        }
        return this;
    }

    public ContractTerm withAgent(ContractAgent1... values) {
        if (values!= null) {
            for (ContractAgent1 value: values) {
                getAgent().add(value);
            }
        }
        return this;
    }

    public ContractTerm withAgent(Collection<ContractAgent1> values) {
        if (values!= null) {
            getAgent().addAll(values);
        }
        return this;
    }

    // Replaces the text field; passing null clears it.
    public ContractTerm withText(String value) {
        setText(value);
        return this;
    }

    public ContractTerm withValuedItem(ContractValuedItem1... values) {
        if (values!= null) {
            for (ContractValuedItem1 value: values) {
                getValuedItem().add(value);
            }
        }
        return this;
    }

    public ContractTerm withValuedItem(Collection<ContractValuedItem1> values) {
        if (values!= null) {
            getValuedItem().addAll(values);
        }
        return this;
    }

    // Appends nested terms as given; nothing prevents adding the same instance more than once, and
    // each copy is then compared, hashed and printed separately.
    public ContractTerm withGroup(ContractTerm... values) {
        if (values!= null) {
            for (ContractTerm value: values) {
                getGroup().add(value);
            }
        }
        return this;
    }

    // Appends a non-null collection of nested terms after those already present.
    public ContractTerm withGroup(Collection<ContractTerm> values) {
        if (values!= null) {
            getGroup().addAll(values);
        }
        return this;
    }

    // Stores the id through the inherited setter and returns this term for chaining.
    public ContractTerm withId(java.lang.String value) {
        setId(value);
        return this;
    }

    public ContractTerm withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public ContractTerm withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public ContractTerm withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public ContractTerm withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Fields are compared in the same order as hashCode and appendFields visit them, stopping at
    // the first difference.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Null or any object that is not a ContractTerm fails this test, so the result is false
        // without touching any field.
        if (!(object instanceof ContractTerm)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited id and extensions are compared before any term field.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final ContractTerm that = ((ContractTerm) object);
        {
            Identifier lhsIdentifier;
            lhsIdentifier = this.getIdentifier();
            Identifier rhsIdentifier;
            rhsIdentifier = that.getIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            DateTime lhsIssued;
            lhsIssued = this.getIssued();
            DateTime rhsIssued;
            rhsIssued = that.getIssued();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "issued", lhsIssued), LocatorUtils.property(thatLocator, "issued", rhsIssued), lhsIssued, rhsIssued)) {
                return false;
            }
        }
        {
            Period lhsApplies;
            lhsApplies = this.getApplies();
            Period rhsApplies;
            rhsApplies = that.getApplies();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "applies", lhsApplies), LocatorUtils.property(thatLocator, "applies", rhsApplies), lhsApplies, rhsApplies)) {
                return false;
            }
        }
        {
            CodeableConcept lhsType;
            lhsType = this.getType();
            CodeableConcept rhsType;
            rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            CodeableConcept lhsSubType;
            lhsSubType = this.getSubType();
            CodeableConcept rhsSubType;
            rhsSubType = that.getSubType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subType", lhsSubType), LocatorUtils.property(thatLocator, "subType", rhsSubType), lhsSubType, rhsSubType)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsTopic;
            // The field is read directly so comparing never creates a list; null and empty both
            // become null. Example: a term built with withTopic() and no arguments gets an empty
            // list through getTopic, yet still equals a term whose topic list was never created.
            lhsTopic = ((this.topic!= null)&&(!this.topic.isEmpty()))?this.getTopic():null;
            java.util.List<Reference> rhsTopic;
            rhsTopic = ((that.topic!= null)&&(!that.topic.isEmpty()))?that.getTopic():null;
            // Lists are compared as a whole by the strategy, so equal elements in a different
            // order make the terms unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "topic", lhsTopic), LocatorUtils.property(thatLocator, "topic", rhsTopic), lhsTopic, rhsTopic)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsAction;
            lhsAction = ((this.action!= null)&&(!this.action.isEmpty()))?this.getAction():null;
            java.util.List<CodeableConcept> rhsAction;
            rhsAction = ((that.action!= null)&&(!that.action.isEmpty()))?that.getAction():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "action", lhsAction), LocatorUtils.property(thatLocator, "action", rhsAction), lhsAction, rhsAction)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsActionReason;
            lhsActionReason = ((this.actionReason!= null)&&(!this.actionReason.isEmpty()))?this.getActionReason():null;
            java.util.List<CodeableConcept> rhsActionReason;
            rhsActionReason = ((that.actionReason!= null)&&(!that.actionReason.isEmpty()))?that.getActionReason():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "actionReason", lhsActionReason), LocatorUtils.property(thatLocator, "actionReason", rhsActionReason), lhsActionReason, rhsActionReason)) {
                return false;
            }
        }
        {
            java.util.List<ContractAgent1> lhsAgent;
            lhsAgent = ((this.agent!= null)&&(!this.agent.isEmpty()))?this.getAgent():null;
            java.util.List<ContractAgent1> rhsAgent;
            rhsAgent = ((that.agent!= null)&&(!that.agent.isEmpty()))?that.getAgent():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "agent", lhsAgent), LocatorUtils.property(thatLocator, "agent", rhsAgent), lhsAgent, rhsAgent)) {
                return false;
            }
        }
        {
            String lhsText;
            lhsText = this.getText();
            String rhsText;
            rhsText = that.getText();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "text", lhsText), LocatorUtils.property(thatLocator, "text", rhsText), lhsText, rhsText)) {
                return false;
            }
        }
        {
            java.util.List<ContractValuedItem1> lhsValuedItem;
            lhsValuedItem = ((this.valuedItem!= null)&&(!this.valuedItem.isEmpty()))?this.getValuedItem():null;
            java.util.List<ContractValuedItem1> rhsValuedItem;
            rhsValuedItem = ((that.valuedItem!= null)&&(!that.valuedItem.isEmpty()))?that.getValuedItem():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valuedItem", lhsValuedItem), LocatorUtils.property(thatLocator, "valuedItem", rhsValuedItem), lhsValuedItem, rhsValuedItem)) {
                return false;
            }
        }
        {
            java.util.List<ContractTerm> lhsGroup;
            // Nested terms are compared through the strategy, which calls back into each nested
            // term's own equals, so the whole tree is compared.
            lhsGroup = ((this.group!= null)&&(!this.group.isEmpty()))?this.getGroup():null;
            java.util.List<ContractTerm> rhsGroup;
            rhsGroup = ((that.group!= null)&&(!that.group.isEmpty()))?that.getGroup():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "group", lhsGroup), LocatorUtils.property(thatLocator, "group", rhsGroup), lhsGroup, rhsGroup)) {
                return false;
            }
        }
        return true;
    }

    // Default strategy with null locators; kept in step with hashCode() so equal terms hash alike.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Starts from the inherited hash and folds in twelve fields in declaration order; reordering
    // these blocks or omitting one that equals compares would break the equals and hashCode
    // contract.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            DateTime theIssued;
            theIssued = this.getIssued();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "issued", theIssued), currentHashCode, theIssued);
        }
        {
            Period theApplies;
            theApplies = this.getApplies();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "applies", theApplies), currentHashCode, theApplies);
        }
        {
            CodeableConcept theType;
            theType = this.getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            CodeableConcept theSubType;
            theSubType = this.getSubType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subType", theSubType), currentHashCode, theSubType);
        }
        {
            java.util.List<Reference> theTopic;
            // Uses the same null-or-empty rule as equals, so an untouched list and an empty one
            // contribute identically to the hash.
            theTopic = ((this.topic!= null)&&(!this.topic.isEmpty()))?this.getTopic():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "topic", theTopic), currentHashCode, theTopic);
        }
        {
            java.util.List<CodeableConcept> theAction;
            theAction = ((this.action!= null)&&(!this.action.isEmpty()))?this.getAction():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "action", theAction), currentHashCode, theAction);
        }
        {
            java.util.List<CodeableConcept> theActionReason;
            theActionReason = ((this.actionReason!= null)&&(!this.actionReason.isEmpty()))?this.getActionReason():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "actionReason", theActionReason), currentHashCode, theActionReason);
        }
        {
            java.util.List<ContractAgent1> theAgent;
            theAgent = ((this.agent!= null)&&(!this.agent.isEmpty()))?this.getAgent():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "agent", theAgent), currentHashCode, theAgent);
        }
        {
            String theText;
            theText = this.getText();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "text", theText), currentHashCode, theText);
        }
        {
            java.util.List<ContractValuedItem1> theValuedItem;
            theValuedItem = ((this.valuedItem!= null)&&(!this.valuedItem.isEmpty()))?this.getValuedItem():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valuedItem", theValuedItem), currentHashCode, theValuedItem);
        }
        {
            java.util.List<ContractTerm> theGroup;
            // Nested terms feed their own hashes into this one, so changing a nested term after
            // this term has been stored in a hash-based collection changes its hash.
            theGroup = ((this.group!= null)&&(!this.group.isEmpty()))?this.getGroup():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "group", theGroup), currentHashCode, theGroup);
        }
        return currentHashCode;
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text from scratch on each call using the default strategy and no locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Writes the strategy's opening marker, then all fields, then the closing marker, returning
    // the same buffer.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Inherited fields come first, then the local fields in the same order as equals and hashCode.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theIdentifier;
            theIdentifier = this.getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            DateTime theIssued;
            theIssued = this.getIssued();
            strategy.appendField(locator, this, "issued", buffer, theIssued);
        }
        {
            Period theApplies;
            theApplies = this.getApplies();
            strategy.appendField(locator, this, "applies", buffer, theApplies);
        }
        {
            CodeableConcept theType;
            theType = this.getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            CodeableConcept theSubType;
            theSubType = this.getSubType();
            strategy.appendField(locator, this, "subType", buffer, theSubType);
        }
        {
            java.util.List<Reference> theTopic;
            // Empty lists are passed to the strategy as null, so they print the same as lists that
            // were never created.
            theTopic = ((this.topic!= null)&&(!this.topic.isEmpty()))?this.getTopic():null;
            strategy.appendField(locator, this, "topic", buffer, theTopic);
        }
        {
            java.util.List<CodeableConcept> theAction;
            theAction = ((this.action!= null)&&(!this.action.isEmpty()))?this.getAction():null;
            strategy.appendField(locator, this, "action", buffer, theAction);
        }
        {
            java.util.List<CodeableConcept> theActionReason;
            theActionReason = ((this.actionReason!= null)&&(!this.actionReason.isEmpty()))?this.getActionReason():null;
            strategy.appendField(locator, this, "actionReason", buffer, theActionReason);
        }
        {
            java.util.List<ContractAgent1> theAgent;
            theAgent = ((this.agent!= null)&&(!this.agent.isEmpty()))?this.getAgent():null;
            strategy.appendField(locator, this, "agent", buffer, theAgent);
        }
        {
            String theText;
            theText = this.getText();
            strategy.appendField(locator, this, "text", buffer, theText);
        }
        {
            java.util.List<ContractValuedItem1> theValuedItem;
            theValuedItem = ((this.valuedItem!= null)&&(!this.valuedItem.isEmpty()))?this.getValuedItem():null;
            strategy.appendField(locator, this, "valuedItem", buffer, theValuedItem);
        }
        {
            java.util.List<ContractTerm> theGroup;
            // Nested terms are written through the strategy, so a deep group tree yields
            // correspondingly long output.
            theGroup = ((this.group!= null)&&(!this.group.isEmpty()))?this.getGroup():null;
            strategy.appendField(locator, this, "group", buffer, theGroup);
        }
        return buffer;
    }

}
