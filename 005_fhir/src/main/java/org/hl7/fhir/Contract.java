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
 * <p>Java class for Contract complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Contract", propOrder = {
        "identifier",
        "issued",
        "applies",
        "subject",
        "topic",
        "authority",
        "domain",
        "type",
        "subType",
        "action",
        "actionReason",
        "agent",
        "signer",
        "valuedItem",
        "term",
        "bindingAttachment",
        "bindingReference",
        "friendly",
        "legal",
        "rule"
})
public class Contract
        extends DomainResource
        implements Equals, HashCode, ToString {

    // Single-valued properties stay null until set; no getter creates a default for them, so
    // callers must handle null.
    protected Identifier identifier;
    protected DateTime issued;
    protected Period applies;
    // List properties may stay null until a getter or builder creates them; code in this class
    // reads the field directly when it must not create the list.
    protected java.util.List<Reference> subject;
    protected java.util.List<Reference> topic;
    protected java.util.List<Reference> authority;
    protected java.util.List<Reference> domain;
    protected CodeableConcept type;
    protected java.util.List<CodeableConcept> subType;
    protected java.util.List<CodeableConcept> action;
    protected java.util.List<CodeableConcept> actionReason;
    protected java.util.List<ContractAgent> agent;
    protected java.util.List<ContractSigner> signer;
    protected java.util.List<ContractValuedItem> valuedItem;
    protected java.util.List<ContractTerm> term;
    protected Attachment bindingAttachment;
    protected Reference bindingReference;
    protected java.util.List<ContractFriendly> friendly;
    protected java.util.List<ContractLegal> legal;
    protected java.util.List<ContractRule> rule;

    /**
     * Gets the value of the identifier property.
     *
     * @return possible object is {@link Identifier }
     */
    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value allowed object is {@link Identifier }
     */
    public void setIdentifier(Identifier value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the issued property.
     *
     * @return possible object is {@link DateTime }
     */
    public DateTime getIssued() {
        return issued;
    }

    /**
     * Sets the value of the issued property.
     *
     * @param value allowed object is {@link DateTime }
     */
    public void setIssued(DateTime value) {
        this.issued = value;
    }

    /**
     * Gets the value of the applies property.
     *
     * @return possible object is {@link Period }
     */
    public Period getApplies() {
        return applies;
    }

    /**
     * Sets the value of the applies property.
     *
     * @param value allowed object is {@link Period }
     */
    public void setApplies(Period value) {
        this.applies = value;
    }

    /**
     * Gets the value of the subject property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getSubject().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Reference }
     */
    public java.util.List<Reference> getSubject() {
        // The list is created on first read, so this getter never returns null. The returned list
        // is the live field, not a copy: adding to or clearing it changes this Contract directly,
        // and no setter exists for list properties.
        if (subject == null) {
            // Creating the list here means merely reading the property turns an unset field into
            // an empty list; equals, hashCode and toString treat the two states alike for that
            // reason.
            subject = new ArrayList<>();
        }
        return this.subject;
    }

    /**
     * Gets the value of the topic property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getTopic().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Reference }
     */
    public java.util.List<Reference> getTopic() {
        // Created on first read like subject; the returned list is the live field.
        if (topic == null) {
            topic = new ArrayList<>();
        }
        return this.topic;
    }

    /**
     * Gets the value of the authority property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAuthority().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Reference }
     */
    public java.util.List<Reference> getAuthority() {
        // Created on first read like subject; the returned list is the live field.
        if (authority == null) {
            authority = new ArrayList<>();
        }
        return this.authority;
    }

    /**
     * Gets the value of the domain property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getDomain().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Reference }
     */
    public java.util.List<Reference> getDomain() {
        // Created on first read like subject; the returned list is the live field.
        if (domain == null) {
            domain = new ArrayList<>();
        }
        return this.domain;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link CodeableConcept }
     */
    public CodeableConcept getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link CodeableConcept }
     */
    public void setType(CodeableConcept value) {
        this.type = value;
    }

    /**
     * Gets the value of the subType property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getSubType().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     */
    public java.util.List<CodeableConcept> getSubType() {
        // Created on first read like subject; the returned list is the live field.
        if (subType == null) {
            subType = new ArrayList<>();
        }
        return this.subType;
    }

    /**
     * Gets the value of the action property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAction().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     */
    public java.util.List<CodeableConcept> getAction() {
        // Created on first read like subject; the returned list is the live field.
        if (action == null) {
            action = new ArrayList<>();
        }
        return this.action;
    }

    /**
     * Gets the value of the actionReason property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getActionReason().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link CodeableConcept }
     */
    public java.util.List<CodeableConcept> getActionReason() {
        // Created on first read like subject; the returned list is the live field.
        if (actionReason == null) {
            actionReason = new ArrayList<>();
        }
        return this.actionReason;
    }

    /**
     * Gets the value of the agent property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAgent().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractAgent }
     */
    public java.util.List<ContractAgent> getAgent() {
        // Created on first read like subject; the returned list is the live field.
        if (agent == null) {
            agent = new ArrayList<>();
        }
        return this.agent;
    }

    /**
     * Gets the value of the signer property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getSigner().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractSigner }
     */
    public java.util.List<ContractSigner> getSigner() {
        // Created on first read like subject; the returned list is the live field.
        if (signer == null) {
            signer = new ArrayList<>();
        }
        return this.signer;
    }

    /**
     * Gets the value of the valuedItem property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getValuedItem().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractValuedItem }
     */
    public java.util.List<ContractValuedItem> getValuedItem() {
        // Created on first read like subject; the returned list is the live field.
        if (valuedItem == null) {
            valuedItem = new ArrayList<>();
        }
        return this.valuedItem;
    }

    /**
     * Gets the value of the term property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getTerm().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractTerm }
     */
    public java.util.List<ContractTerm> getTerm() {
        // Created on first read like subject; the returned list is the live field.
        if (term == null) {
            term = new ArrayList<>();
        }
        return this.term;
    }

    /**
     * Gets the value of the bindingAttachment property.
     *
     * @return possible object is {@link Attachment }
     */
    public Attachment getBindingAttachment() {
        return bindingAttachment;
    }

    /**
     * Sets the value of the bindingAttachment property.
     *
     * @param value allowed object is {@link Attachment }
     */
    public void setBindingAttachment(Attachment value) {
        this.bindingAttachment = value;
    }

    /**
     * Gets the value of the bindingReference property.
     *
     * @return possible object is {@link Reference }
     */
    public Reference getBindingReference() {
        return bindingReference;
    }

    /**
     * Sets the value of the bindingReference property.
     *
     * @param value allowed object is {@link Reference }
     */
    public void setBindingReference(Reference value) {
        this.bindingReference = value;
    }

    /**
     * Gets the value of the friendly property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getFriendly().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractFriendly }
     */
    public java.util.List<ContractFriendly> getFriendly() {
        // Created on first read like subject; the returned list is the live field.
        if (friendly == null) {
            friendly = new ArrayList<>();
        }
        return this.friendly;
    }

    /**
     * Gets the value of the legal property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getLegal().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractLegal }
     */
    public java.util.List<ContractLegal> getLegal() {
        // Created on first read like subject; the returned list is the live field.
        if (legal == null) {
            legal = new ArrayList<>();
        }
        return this.legal;
    }

    /**
     * Gets the value of the rule property.
     * <p/>
     * <p/>
     * For this getter method, to possible to add a new object directly to the returned
     * reference list. For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getRule().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContractRule }
     */
    public java.util.List<ContractRule> getRule() {
        // Created on first read like subject; the returned list is the live field.
        if (rule == null) {
            rule = new ArrayList<>();
        }
        return this.rule;
    }

    // Unlike the list builders, the single-value builders replace the current value, and passing
    // null clears it.
    public Contract withIdentifier(Identifier value) {
        setIdentifier(value);
        return this;
    }

    public Contract withIssued(DateTime value) {
        setIssued(value);
        return this;
    }

    public Contract withApplies(Period value) {
        setApplies(value);
        return this;
    }

    // Appends to any existing entries rather than replacing them; calling it twice with one item
    // each leaves two items. A null array adds nothing and leaves an unset list unset, but a
    // single null element, as in withSubject((Reference) null), is added as a null entry.
    public Contract withSubject(Reference... values) {
        // Checking for null before calling the getter keeps a null call from creating an empty
        // list.
        if (values != null) {
            for (Reference value : values) {
                getSubject().add(value);
            }
        }
        return this;
    }

    // Appends the whole collection in its iteration order; a null collection is ignored and does
    // not create the list, while null elements inside it are added as they are.
    public Contract withSubject(Collection<Reference> values) {
        if (values != null) {
            getSubject().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withTopic(Reference... values) {
        if (values != null) {
            for (Reference value : values) {
                getTopic().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withTopic(Collection<Reference> values) {
        if (values != null) {
            getTopic().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withAuthority(Reference... values) {
        if (values != null) {
            for (Reference value : values) {
                getAuthority().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withAuthority(Collection<Reference> values) {
        if (values != null) {
            getAuthority().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withDomain(Reference... values) {
        if (values != null) {
            for (Reference value : values) {
                getDomain().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withDomain(Collection<Reference> values) {
        if (values != null) {
            getDomain().addAll(values);
        }
        return this;
    }

    public Contract withType(CodeableConcept value) {
        setType(value);
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withSubType(CodeableConcept... values) {
        if (values != null) {
            for (CodeableConcept value : values) {
                getSubType().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withSubType(Collection<CodeableConcept> values) {
        if (values != null) {
            getSubType().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withAction(CodeableConcept... values) {
        if (values != null) {
            for (CodeableConcept value : values) {
                getAction().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withAction(Collection<CodeableConcept> values) {
        if (values != null) {
            getAction().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withActionReason(CodeableConcept... values) {
        if (values != null) {
            for (CodeableConcept value : values) {
                getActionReason().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withActionReason(Collection<CodeableConcept> values) {
        if (values != null) {
            getActionReason().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withAgent(ContractAgent... values) {
        if (values != null) {
            for (ContractAgent value : values) {
                getAgent().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withAgent(Collection<ContractAgent> values) {
        if (values != null) {
            getAgent().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withSigner(ContractSigner... values) {
        if (values != null) {
            for (ContractSigner value : values) {
                getSigner().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withSigner(Collection<ContractSigner> values) {
        if (values != null) {
            getSigner().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withValuedItem(ContractValuedItem... values) {
        if (values != null) {
            for (ContractValuedItem value : values) {
                getValuedItem().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withValuedItem(Collection<ContractValuedItem> values) {
        if (values != null) {
            getValuedItem().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withTerm(ContractTerm... values) {
        if (values != null) {
            for (ContractTerm value : values) {
                getTerm().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withTerm(Collection<ContractTerm> values) {
        if (values != null) {
            getTerm().addAll(values);
        }
        return this;
    }

    // Replaces the current attachment; null clears it. Nothing here ties this value to
    // bindingReference, so both may be set at once.
    public Contract withBindingAttachment(Attachment value) {
        setBindingAttachment(value);
        return this;
    }

    // Replaces the current reference; null clears it independently of bindingAttachment.
    public Contract withBindingReference(Reference value) {
        setBindingReference(value);
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withFriendly(ContractFriendly... values) {
        if (values != null) {
            for (ContractFriendly value : values) {
                getFriendly().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withFriendly(Collection<ContractFriendly> values) {
        if (values != null) {
            getFriendly().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withLegal(ContractLegal... values) {
        if (values != null) {
            for (ContractLegal value : values) {
                getLegal().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withLegal(Collection<ContractLegal> values) {
        if (values != null) {
            getLegal().addAll(values);
        }
        return this;
    }

    // Appends like withSubject; a null array is ignored, null elements are added.
    public Contract withRule(ContractRule... values) {
        if (values != null) {
            for (ContractRule value : values) {
                getRule().add(value);
            }
        }
        return this;
    }

    // Appends like withSubject; a null collection is ignored.
    public Contract withRule(Collection<ContractRule> values) {
        if (values != null) {
            getRule().addAll(values);
        }
        return this;
    }

    // Overridden only to narrow the return type to Contract, so a chain that sets inherited
    // properties can go on to Contract-specific builders.
    @Override
    public Contract withText(Narrative value) {
        setText(value);
        return this;
    }

    // Appends to the inherited contained list with the same null rules as the Contract list
    // builders, returning Contract for chaining.
    @Override
    public Contract withContained(ResourceContainer... values) {
        if (values != null) {
            for (ResourceContainer value : values) {
                getContained().add(value);
            }
        }
        return this;
    }

    @Override
    public Contract withContained(Collection<ResourceContainer> values) {
        if (values != null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Appends to the inherited extension list; a null array is ignored.
    @Override
    public Contract withExtension(Extension... values) {
        if (values != null) {
            for (Extension value : values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public Contract withExtension(Collection<Extension> values) {
        if (values != null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Appends to the inherited modifierExtension list; a null array is ignored.
    @Override
    public Contract withModifierExtension(Extension... values) {
        if (values != null) {
            for (Extension value : values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public Contract withModifierExtension(Collection<Extension> values) {
        if (values != null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Replaces the inherited id and returns Contract so chaining keeps the narrower type.
    @Override
    public Contract withId(Id value) {
        setId(value);
        return this;
    }

    @Override
    public Contract withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    @Override
    public Contract withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    @Override
    public Contract withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // A null argument fails this check too, so equals(null) returns false without reaching any
        // field.
        if (!(object instanceof Contract)) {
            return false;
        }
        // This identity shortcut runs only after the type check, so it is reached only for a
        // Contract argument.
        if (this == object) {
            return true;
        }
        // The inherited fields are compared first; a mismatch there returns before any Contract
        // field is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // Fields are compared in the same order as propOrder; the first mismatch returns false and
        // the later fields are not visited.
        final Contract that = ((Contract) object);
        {
            Identifier lhsIdentifier = getIdentifier();
            Identifier rhsIdentifier = that.getIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            DateTime lhsIssued = getIssued();
            DateTime rhsIssued = that.getIssued();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "issued", lhsIssued), LocatorUtils.property(thatLocator, "issued", rhsIssued), lhsIssued, rhsIssued)) {
                return false;
            }
        }
        {
            Period lhsApplies = getApplies();
            Period rhsApplies = that.getApplies();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "applies", lhsApplies), LocatorUtils.property(thatLocator, "applies", rhsApplies), lhsApplies, rhsApplies)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsSubject;
            // An unset list and an empty list both compare as null here, so a Contract whose
            // subject was never touched equals one whose subject was only read through
            // getSubject(). Reading the field directly rather than through the getter keeps the
            // comparison from creating lists on either object as a side effect.
            lhsSubject = (((this.subject != null) && (!this.subject.isEmpty())) ? getSubject() : null);
            java.util.List<Reference> rhsSubject;
            rhsSubject = (((that.subject != null) && (!that.subject.isEmpty())) ? that.getSubject() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subject", lhsSubject), LocatorUtils.property(thatLocator, "subject", rhsSubject), lhsSubject, rhsSubject)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsTopic;
            lhsTopic = (((this.topic != null) && (!this.topic.isEmpty())) ? getTopic() : null);
            java.util.List<Reference> rhsTopic;
            rhsTopic = (((that.topic != null) && (!that.topic.isEmpty())) ? that.getTopic() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "topic", lhsTopic), LocatorUtils.property(thatLocator, "topic", rhsTopic), lhsTopic, rhsTopic)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsAuthority;
            lhsAuthority = (((this.authority != null) && (!this.authority.isEmpty())) ? getAuthority() : null);
            java.util.List<Reference> rhsAuthority;
            rhsAuthority = (((that.authority != null) && (!that.authority.isEmpty())) ? that.getAuthority() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "authority", lhsAuthority), LocatorUtils.property(thatLocator, "authority", rhsAuthority), lhsAuthority, rhsAuthority)) {
                return false;
            }
        }
        {
            java.util.List<Reference> lhsDomain;
            lhsDomain = (((this.domain != null) && (!this.domain.isEmpty())) ? getDomain() : null);
            java.util.List<Reference> rhsDomain;
            rhsDomain = (((that.domain != null) && (!that.domain.isEmpty())) ? that.getDomain() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "domain", lhsDomain), LocatorUtils.property(thatLocator, "domain", rhsDomain), lhsDomain, rhsDomain)) {
                return false;
            }
        }
        {
            CodeableConcept lhsType = getType();
            CodeableConcept rhsType = that.getType();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsSubType;
            lhsSubType = (((this.subType != null) && (!this.subType.isEmpty())) ? getSubType() : null);
            java.util.List<CodeableConcept> rhsSubType;
            rhsSubType = (((that.subType != null) && (!that.subType.isEmpty())) ? that.getSubType() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "subType", lhsSubType), LocatorUtils.property(thatLocator, "subType", rhsSubType), lhsSubType, rhsSubType)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsAction;
            lhsAction = (((this.action != null) && (!this.action.isEmpty())) ? getAction() : null);
            java.util.List<CodeableConcept> rhsAction;
            rhsAction = (((that.action != null) && (!that.action.isEmpty())) ? that.getAction() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "action", lhsAction), LocatorUtils.property(thatLocator, "action", rhsAction), lhsAction, rhsAction)) {
                return false;
            }
        }
        {
            java.util.List<CodeableConcept> lhsActionReason;
            lhsActionReason = (((this.actionReason != null) && (!this.actionReason.isEmpty())) ? getActionReason() : null);
            java.util.List<CodeableConcept> rhsActionReason;
            rhsActionReason = (((that.actionReason != null) && (!that.actionReason.isEmpty())) ? that.getActionReason() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "actionReason", lhsActionReason), LocatorUtils.property(thatLocator, "actionReason", rhsActionReason), lhsActionReason, rhsActionReason)) {
                return false;
            }
        }
        {
            java.util.List<ContractAgent> lhsAgent;
            lhsAgent = (((this.agent != null) && (!this.agent.isEmpty())) ? getAgent() : null);
            java.util.List<ContractAgent> rhsAgent;
            rhsAgent = (((that.agent != null) && (!that.agent.isEmpty())) ? that.getAgent() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "agent", lhsAgent), LocatorUtils.property(thatLocator, "agent", rhsAgent), lhsAgent, rhsAgent)) {
                return false;
            }
        }
        {
            java.util.List<ContractSigner> lhsSigner;
            lhsSigner = (((this.signer != null) && (!this.signer.isEmpty())) ? getSigner() : null);
            java.util.List<ContractSigner> rhsSigner;
            rhsSigner = (((that.signer != null) && (!that.signer.isEmpty())) ? that.getSigner() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "signer", lhsSigner), LocatorUtils.property(thatLocator, "signer", rhsSigner), lhsSigner, rhsSigner)) {
                return false;
            }
        }
        {
            java.util.List<ContractValuedItem> lhsValuedItem;
            lhsValuedItem = (((this.valuedItem != null) && (!this.valuedItem.isEmpty())) ? getValuedItem() : null);
            java.util.List<ContractValuedItem> rhsValuedItem;
            rhsValuedItem = (((that.valuedItem != null) && (!that.valuedItem.isEmpty())) ? that.getValuedItem() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "valuedItem", lhsValuedItem), LocatorUtils.property(thatLocator, "valuedItem", rhsValuedItem), lhsValuedItem, rhsValuedItem)) {
                return false;
            }
        }
        {
            java.util.List<ContractTerm> lhsTerm;
            lhsTerm = (((this.term != null) && (!this.term.isEmpty())) ? getTerm() : null);
            java.util.List<ContractTerm> rhsTerm;
            rhsTerm = (((that.term != null) && (!that.term.isEmpty())) ? that.getTerm() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "term", lhsTerm), LocatorUtils.property(thatLocator, "term", rhsTerm), lhsTerm, rhsTerm)) {
                return false;
            }
        }
        {
            Attachment lhsBindingAttachment = getBindingAttachment();
            Attachment rhsBindingAttachment = that.getBindingAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "bindingAttachment", lhsBindingAttachment), LocatorUtils.property(thatLocator, "bindingAttachment", rhsBindingAttachment), lhsBindingAttachment, rhsBindingAttachment)) {
                return false;
            }
        }
        {
            Reference lhsBindingReference = getBindingReference();
            Reference rhsBindingReference = that.getBindingReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "bindingReference", lhsBindingReference), LocatorUtils.property(thatLocator, "bindingReference", rhsBindingReference), lhsBindingReference, rhsBindingReference)) {
                return false;
            }
        }
        {
            java.util.List<ContractFriendly> lhsFriendly;
            lhsFriendly = (((this.friendly != null) && (!this.friendly.isEmpty())) ? getFriendly() : null);
            java.util.List<ContractFriendly> rhsFriendly;
            rhsFriendly = (((that.friendly != null) && (!that.friendly.isEmpty())) ? that.getFriendly() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "friendly", lhsFriendly), LocatorUtils.property(thatLocator, "friendly", rhsFriendly), lhsFriendly, rhsFriendly)) {
                return false;
            }
        }
        {
            java.util.List<ContractLegal> lhsLegal;
            lhsLegal = (((this.legal != null) && (!this.legal.isEmpty())) ? getLegal() : null);
            java.util.List<ContractLegal> rhsLegal;
            rhsLegal = (((that.legal != null) && (!that.legal.isEmpty())) ? that.getLegal() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "legal", lhsLegal), LocatorUtils.property(thatLocator, "legal", rhsLegal), lhsLegal, rhsLegal)) {
                return false;
            }
        }
        {
            java.util.List<ContractRule> lhsRule;
            lhsRule = (((this.rule != null) && (!this.rule.isEmpty())) ? getRule() : null);
            java.util.List<ContractRule> rhsRule;
            rhsRule = (((that.rule != null) && (!that.rule.isEmpty())) ? that.getRule() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rule", lhsRule), LocatorUtils.property(thatLocator, "rule", rhsRule), lhsRule, rhsRule)) {
                return false;
            }
        }
        // Reached only when the inherited fields and all twenty Contract fields match under the
        // strategy.
        return true;
    }

    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators are passed because a top-level comparison has no enclosing property path;
        // the locators only label where in the object tree a field sits.
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the inherited fields and each Contract field is folded in by the
        // strategy in a fixed order, so reordering these blocks changes every hash value while
        // leaving equality untouched.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            Identifier theIdentifier = getIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            DateTime theIssued = getIssued();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "issued", theIssued), currentHashCode, theIssued);
        }
        {
            Period theApplies = getApplies();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "applies", theApplies), currentHashCode, theApplies);
        }
        {
            java.util.List<Reference> theSubject;
            // Empty and unset lists both hash as null, matching the rule in equals; without this,
            // two equal Contracts could hash differently just because one had called a list
            // getter.
            theSubject = (((this.subject != null) && (!this.subject.isEmpty())) ? getSubject() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subject", theSubject), currentHashCode, theSubject);
        }
        {
            java.util.List<Reference> theTopic;
            theTopic = (((this.topic != null) && (!this.topic.isEmpty())) ? getTopic() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "topic", theTopic), currentHashCode, theTopic);
        }
        {
            java.util.List<Reference> theAuthority;
            theAuthority = (((this.authority != null) && (!this.authority.isEmpty())) ? getAuthority() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "authority", theAuthority), currentHashCode, theAuthority);
        }
        {
            java.util.List<Reference> theDomain;
            theDomain = (((this.domain != null) && (!this.domain.isEmpty())) ? getDomain() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "domain", theDomain), currentHashCode, theDomain);
        }
        {
            CodeableConcept theType = getType();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            java.util.List<CodeableConcept> theSubType;
            theSubType = (((this.subType != null) && (!this.subType.isEmpty())) ? getSubType() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "subType", theSubType), currentHashCode, theSubType);
        }
        {
            java.util.List<CodeableConcept> theAction;
            theAction = (((this.action != null) && (!this.action.isEmpty())) ? getAction() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "action", theAction), currentHashCode, theAction);
        }
        {
            java.util.List<CodeableConcept> theActionReason;
            theActionReason = (((this.actionReason != null) && (!this.actionReason.isEmpty())) ? getActionReason() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "actionReason", theActionReason), currentHashCode, theActionReason);
        }
        {
            java.util.List<ContractAgent> theAgent;
            theAgent = (((this.agent != null) && (!this.agent.isEmpty())) ? getAgent() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "agent", theAgent), currentHashCode, theAgent);
        }
        {
            java.util.List<ContractSigner> theSigner;
            theSigner = (((this.signer != null) && (!this.signer.isEmpty())) ? getSigner() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "signer", theSigner), currentHashCode, theSigner);
        }
        {
            java.util.List<ContractValuedItem> theValuedItem;
            theValuedItem = (((this.valuedItem != null) && (!this.valuedItem.isEmpty())) ? getValuedItem() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "valuedItem", theValuedItem), currentHashCode, theValuedItem);
        }
        {
            java.util.List<ContractTerm> theTerm;
            theTerm = (((this.term != null) && (!this.term.isEmpty())) ? getTerm() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "term", theTerm), currentHashCode, theTerm);
        }
        {
            Attachment theBindingAttachment = getBindingAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "bindingAttachment", theBindingAttachment), currentHashCode, theBindingAttachment);
        }
        {
            Reference theBindingReference = getBindingReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "bindingReference", theBindingReference), currentHashCode, theBindingReference);
        }
        {
            java.util.List<ContractFriendly> theFriendly;
            theFriendly = (((this.friendly != null) && (!this.friendly.isEmpty())) ? getFriendly() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "friendly", theFriendly), currentHashCode, theFriendly);
        }
        {
            java.util.List<ContractLegal> theLegal;
            theLegal = (((this.legal != null) && (!this.legal.isEmpty())) ? getLegal() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "legal", theLegal), currentHashCode, theLegal);
        }
        {
            java.util.List<ContractRule> theRule;
            theRule = (((this.rule != null) && (!this.rule.isEmpty())) ? getRule() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rule", theRule), currentHashCode, theRule);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // Uses the same null-locator convention as equals(Object), so the two stay consistent for
        // hashed collections.
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Starting with a null locator marks this object as the root of the printed tree.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // The start and end markers wrap the field list, so appendFields can be reused by a
        // subclass without duplicating them.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are printed before the Contract fields, in propOrder order.
        super.appendFields(locator, buffer, strategy);
        {
            Identifier theIdentifier = getIdentifier();
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            DateTime theIssued = getIssued();
            strategy.appendField(locator, this, "issued", buffer, theIssued);
        }
        {
            Period theApplies = getApplies();
            strategy.appendField(locator, this, "applies", buffer, theApplies);
        }
        {
            java.util.List<Reference> theSubject;
            // Empty and unset lists both print as null, so toString does not depend on whether a
            // getter happened to create an empty list earlier.
            theSubject = (((this.subject != null) && (!this.subject.isEmpty())) ? getSubject() : null);
            strategy.appendField(locator, this, "subject", buffer, theSubject);
        }
        {
            java.util.List<Reference> theTopic;
            theTopic = (((this.topic != null) && (!this.topic.isEmpty())) ? getTopic() : null);
            strategy.appendField(locator, this, "topic", buffer, theTopic);
        }
        {
            java.util.List<Reference> theAuthority;
            theAuthority = (((this.authority != null) && (!this.authority.isEmpty())) ? getAuthority() : null);
            strategy.appendField(locator, this, "authority", buffer, theAuthority);
        }
        {
            java.util.List<Reference> theDomain;
            theDomain = (((this.domain != null) && (!this.domain.isEmpty())) ? getDomain() : null);
            strategy.appendField(locator, this, "domain", buffer, theDomain);
        }
        {
            CodeableConcept theType = getType();
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            java.util.List<CodeableConcept> theSubType;
            theSubType = (((this.subType != null) && (!this.subType.isEmpty())) ? getSubType() : null);
            strategy.appendField(locator, this, "subType", buffer, theSubType);
        }
        {
            java.util.List<CodeableConcept> theAction;
            theAction = (((this.action != null) && (!this.action.isEmpty())) ? getAction() : null);
            strategy.appendField(locator, this, "action", buffer, theAction);
        }
        {
            java.util.List<CodeableConcept> theActionReason;
            theActionReason = (((this.actionReason != null) && (!this.actionReason.isEmpty())) ? getActionReason() : null);
            strategy.appendField(locator, this, "actionReason", buffer, theActionReason);
        }
        {
            java.util.List<ContractAgent> theAgent;
            theAgent = (((this.agent != null) && (!this.agent.isEmpty())) ? getAgent() : null);
            strategy.appendField(locator, this, "agent", buffer, theAgent);
        }
        {
            java.util.List<ContractSigner> theSigner;
            theSigner = (((this.signer != null) && (!this.signer.isEmpty())) ? getSigner() : null);
            strategy.appendField(locator, this, "signer", buffer, theSigner);
        }
        {
            java.util.List<ContractValuedItem> theValuedItem;
            theValuedItem = (((this.valuedItem != null) && (!this.valuedItem.isEmpty())) ? getValuedItem() : null);
            strategy.appendField(locator, this, "valuedItem", buffer, theValuedItem);
        }
        {
            java.util.List<ContractTerm> theTerm;
            theTerm = (((this.term != null) && (!this.term.isEmpty())) ? getTerm() : null);
            strategy.appendField(locator, this, "term", buffer, theTerm);
        }
        {
            Attachment theBindingAttachment = getBindingAttachment();
            strategy.appendField(locator, this, "bindingAttachment", buffer, theBindingAttachment);
        }
        {
            Reference theBindingReference = getBindingReference();
            strategy.appendField(locator, this, "bindingReference", buffer, theBindingReference);
        }
        {
            java.util.List<ContractFriendly> theFriendly;
            theFriendly = (((this.friendly != null) && (!this.friendly.isEmpty())) ? getFriendly() : null);
            strategy.appendField(locator, this, "friendly", buffer, theFriendly);
        }
        {
            java.util.List<ContractLegal> theLegal;
            theLegal = (((this.legal != null) && (!this.legal.isEmpty())) ? getLegal() : null);
            strategy.appendField(locator, this, "legal", buffer, theLegal);
        }
        {
            java.util.List<ContractRule> theRule;
            theRule = (((this.rule != null) && (!this.rule.isEmpty())) ? getRule() : null);
            strategy.appendField(locator, this, "rule", buffer, theRule);
        }
        return buffer;
    }

}
