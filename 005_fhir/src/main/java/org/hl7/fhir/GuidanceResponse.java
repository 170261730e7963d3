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
 * <p>
 * Java class for GuidanceResponse complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GuidanceResponse", propOrder = { "requestId", "module", "status", "evaluationMessage",
        "outputParameters", "action", "dataRequirement" })
public class GuidanceResponse extends DomainResource implements Equals, HashCode, ToString {

    protected String requestId;
    // The schema marks module as required, but the setter still accepts null. Required presence is
    // left to schema validation at marshalling time.
    @XmlElement(required = true)
    protected Reference module;
    // Required in the schema like module. The setter performs no null check.
    @XmlElement(required = true)
    protected GuidanceResponseStatus status;
    // Left null until first accessed through getEvaluationMessage. There is no setter, so
    // replacing the contents means clearing and refilling the live list.
    protected java.util.List<Reference> evaluationMessage;
    protected Reference outputParameters;
    // Lazily created by getAction, and like the other lists it has no setter.
    protected java.util.List<GuidanceResponseAction> action;
    // Lazily created by getDataRequirement, with no setter.
    protected java.util.List<DataRequirement> dataRequirement;

    /**
     * Gets the value of the requestId property.
     *
     * @return possible object is {@link String }
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Sets the value of the requestId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setRequestId(String value) {
        this.requestId = value;
    }

    /**
     * Gets the value of the module property.
     *
     * @return possible object is {@link Reference }
     */
    public Reference getModule() {
        return module;
    }

    /**
     * Sets the value of the module property.
     *
     * @param value allowed object is {@link Reference }
     */
    public void setModule(Reference value) {
        this.module = value;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is {@link GuidanceResponseStatus }
     */
    public GuidanceResponseStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value allowed object is {@link GuidanceResponseStatus }
     */
    public void setStatus(GuidanceResponseStatus value) {
        this.status = value;
    }

    /**
     * Gets the value of the evaluationMessage property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the evaluationMessage property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getEvaluationMessage().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Reference }
     *
     */
    public java.util.List<Reference> getEvaluationMessage() {
        // The list is created on first access, so this getter never returns null. Even a read-only
        // call leaves a non-null empty list behind, which is why equals, hashCode and appendFields
        // test the field for emptiness rather than for null.
        if (evaluationMessage == null) {
            evaluationMessage = new ArrayList<Reference>();
        }
        return this.evaluationMessage;
    }

    /**
     * Gets the value of the outputParameters property.
     *
     * @return possible object is {@link Reference }
     */
    public Reference getOutputParameters() {
        return outputParameters;
    }

    /**
     * Sets the value of the outputParameters property.
     *
     * @param value allowed object is {@link Reference }
     */
    public void setOutputParameters(Reference value) {
        this.outputParameters = value;
    }

    /**
     * Gets the value of the action property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the action property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getAction().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GuidanceResponseAction }
     *
     */
    public java.util.List<GuidanceResponseAction> getAction() {
        // Lazily creates the list on first call, the same way getEvaluationMessage does.
        if (action == null) {
            action = new ArrayList<GuidanceResponseAction>();
        }
        return this.action;
    }

    /**
     * Gets the value of the dataRequirement property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot.
     * Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
     * for the dataRequirement property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getDataRequirement().add(newItem);
     * </pre>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRequirement }
     *
     */
    public java.util.List<DataRequirement> getDataRequirement() {
        // Lazily creates the list on first call, the same way getEvaluationMessage does.
        if (dataRequirement == null) {
            dataRequirement = new ArrayList<DataRequirement>();
        }
        return this.dataRequirement;
    }

    // Fluent setter: it sets the value through the plain setter and returns this same instance so
    // calls can be chained.
    public GuidanceResponse withRequestId(String value) {
        setRequestId(value);
        return this;
    }

    public GuidanceResponse withModule(Reference value) {
        setModule(value);
        return this;
    }

    public GuidanceResponse withStatus(GuidanceResponseStatus value) {
        setStatus(value);
        return this;
    }

    // A null array is ignored rather than clearing the list. Values are appended to any existing
    // items and never replace them. Null elements inside the array are added as they are.
    public GuidanceResponse withEvaluationMessage(Reference... values) {
        if (values != null) {
            for (Reference value : values) {
                getEvaluationMessage().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored. Otherwise every element is appended in the collection's
    // iteration order.
    public GuidanceResponse withEvaluationMessage(Collection<Reference> values) {
        if (values != null) {
            getEvaluationMessage().addAll(values);
        }
        return this;
    }

    public GuidanceResponse withOutputParameters(Reference value) {
        setOutputParameters(value);
        return this;
    }

    public GuidanceResponse withAction(GuidanceResponseAction... values) {
        if (values != null) {
            for (GuidanceResponseAction value : values) {
                getAction().add(value);
            }
        }
        return this;
    }

    public GuidanceResponse withAction(Collection<GuidanceResponseAction> values) {
        if (values != null) {
            getAction().addAll(values);
        }
        return this;
    }

    public GuidanceResponse withDataRequirement(DataRequirement... values) {
        if (values != null) {
            for (DataRequirement value : values) {
                getDataRequirement().add(value);
            }
        }
        return this;
    }

    public GuidanceResponse withDataRequirement(Collection<DataRequirement> values) {
        if (values != null) {
            getDataRequirement().addAll(values);
        }
        return this;
    }

    // These with-methods for inherited properties return GuidanceResponse instead of the
    // superclass type, so a chain started on this class keeps its type.
    public GuidanceResponse withText(Narrative value) {
        setText(value);
        return this;
    }

    // Appends through the inherited live list getter, with the same null handling as the other
    // varargs adders.
    public GuidanceResponse withContained(ResourceContainer... values) {
        if (values != null) {
            for (ResourceContainer value : values) {
                getContained().add(value);
            }
        }
        return this;
    }

    public GuidanceResponse withContained(Collection<ResourceContainer> values) {
        if (values != null) {
            getContained().addAll(values);
        }
        return this;
    }

    public GuidanceResponse withExtension(Extension... values) {
        if (values != null) {
            for (Extension value : values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    public GuidanceResponse withExtension(Collection<Extension> values) {
        if (values != null) {
            getExtension().addAll(values);
        }
        return this;
    }

    public GuidanceResponse withModifierExtension(Extension... values) {
        if (values != null) {
            for (Extension value : values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    public GuidanceResponse withModifierExtension(Collection<Extension> values) {
        if (values != null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    public GuidanceResponse withId(Id value) {
        setId(value);
        return this;
    }

    public GuidanceResponse withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    public GuidanceResponse withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    public GuidanceResponse withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type check comes first, so a null argument returns false before the identity test. A
        // subclass instance passes this check, so equality against a subclass depends on the
        // fields compared here and in the superclass.
        if (!(object instanceof GuidanceResponse)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Inherited resource fields are compared before any field of this type. A difference there
        // returns false without touching the fields below.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // Fields are compared in schema order and the method stops at the first mismatch. Each
        // locator names the property, so a strategy that reports the path sees which field
        // differed.
        final GuidanceResponse that = ((GuidanceResponse) object);
        {
            String lhsRequestId = this.getRequestId();
            String rhsRequestId = that.getRequestId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestId", lhsRequestId),
                    LocatorUtils.property(thatLocator, "requestId", rhsRequestId), lhsRequestId, rhsRequestId)) {
                return false;
            }
        }
        {
            Reference lhsModule = this.getModule();
            Reference rhsModule = that.getModule();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "module", lhsModule),
                    LocatorUtils.property(thatLocator, "module", rhsModule), lhsModule, rhsModule)) {
                return false;
            }
        }
        {
            GuidanceResponseStatus lhsStatus = this.getStatus();
            GuidanceResponseStatus rhsStatus = that.getStatus();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "status", lhsStatus),
                    LocatorUtils.property(thatLocator, "status", rhsStatus), lhsStatus, rhsStatus)) {
                return false;
            }
        }
        {
            // A null or empty list is passed to the strategy as null, so an empty list and a list
            // the getter never created compare equal. Passing the raw list would make two
            // otherwise identical objects unequal just because one had its getter called.
            java.util.List<Reference> lhsEvaluationMessage = (((this.evaluationMessage != null)
                    && (!this.evaluationMessage.isEmpty())) ? this.getEvaluationMessage() : null);
            java.util.List<Reference> rhsEvaluationMessage = (((that.evaluationMessage != null)
                    && (!that.evaluationMessage.isEmpty())) ? that.getEvaluationMessage() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "evaluationMessage", lhsEvaluationMessage),
                    LocatorUtils.property(thatLocator, "evaluationMessage", rhsEvaluationMessage),
                    lhsEvaluationMessage, rhsEvaluationMessage)) {
                return false;
            }
        }
        {
            Reference lhsOutputParameters = this.getOutputParameters();
            Reference rhsOutputParameters = that.getOutputParameters();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "outputParameters", lhsOutputParameters),
                    LocatorUtils.property(thatLocator, "outputParameters", rhsOutputParameters), lhsOutputParameters,
                    rhsOutputParameters)) {
                return false;
            }
        }
        {
            java.util.List<GuidanceResponseAction> lhsAction = (((this.action != null) && (!this.action.isEmpty()))
                    ? this.getAction()
                    : null);
            java.util.List<GuidanceResponseAction> rhsAction = (((that.action != null) && (!that.action.isEmpty()))
                    ? that.getAction()
                    : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "action", lhsAction),
                    LocatorUtils.property(thatLocator, "action", rhsAction), lhsAction, rhsAction)) {
                return false;
            }
        }
        {
            java.util.List<DataRequirement> lhsDataRequirement = (((this.dataRequirement != null)
                    && (!this.dataRequirement.isEmpty())) ? this.getDataRequirement() : null);
            java.util.List<DataRequirement> rhsDataRequirement = (((that.dataRequirement != null)
                    && (!that.dataRequirement.isEmpty())) ? that.getDataRequirement() : null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "dataRequirement", lhsDataRequirement),
                    LocatorUtils.property(thatLocator, "dataRequirement", rhsDataRequirement), lhsDataRequirement,
                    rhsDataRequirement)) {
                return false;
            }
        }
        return true;
    }

    // Null locators are used because no property path is needed for a plain equality check.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // The hash starts from the superclass value and folds in each field in the same order as
        // equals. Keep this order and the field set aligned with equals.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String theRequestId = this.getRequestId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestId", theRequestId),
                    currentHashCode, theRequestId);
        }
        {
            Reference theModule = this.getModule();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "module", theModule), currentHashCode,
                    theModule);
        }
        {
            GuidanceResponseStatus theStatus = this.getStatus();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "status", theStatus), currentHashCode,
                    theStatus);
        }
        {
            // Empty lists hash as null, matching the normalisation in equals, so objects that
            // compare equal also hash equal. If one method stops folding empty to null, the two
            // will disagree and hashed collections will misbehave.
            java.util.List<Reference> theEvaluationMessage = (((this.evaluationMessage != null)
                    && (!this.evaluationMessage.isEmpty())) ? this.getEvaluationMessage() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "evaluationMessage", theEvaluationMessage),
                    currentHashCode, theEvaluationMessage);
        }
        {
            Reference theOutputParameters = this.getOutputParameters();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "outputParameters", theOutputParameters),
                    currentHashCode, theOutputParameters);
        }
        {
            java.util.List<GuidanceResponseAction> theAction = (((this.action != null) && (!this.action.isEmpty()))
                    ? this.getAction()
                    : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "action", theAction), currentHashCode,
                    theAction);
        }
        {
            java.util.List<DataRequirement> theDataRequirement = (((this.dataRequirement != null)
                    && (!this.dataRequirement.isEmpty())) ? this.getDataRequirement() : null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "dataRequirement", theDataRequirement),
                    currentHashCode, theDataRequirement);
        }
        return currentHashCode;
    }

    // The default strategy with a null locator keeps this consistent with equals(Object).
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // A fresh buffer is used on each call, so the result holds only this object's text.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // The start and end markers wrap the field list, so a subclass that adds fields should extend
    // appendFields rather than this method.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, then this type's fields in schema order.
        super.appendFields(locator, buffer, strategy);
        {
            String theRequestId = this.getRequestId();
            strategy.appendField(locator, this, "requestId", buffer, theRequestId);
        }
        {
            Reference theModule = this.getModule();
            strategy.appendField(locator, this, "module", buffer, theModule);
        }
        {
            GuidanceResponseStatus theStatus = this.getStatus();
            strategy.appendField(locator, this, "status", buffer, theStatus);
        }
        {
            // An empty list prints the same as an absent one, so toString output does not reveal
            // whether the getter was ever called.
            java.util.List<Reference> theEvaluationMessage = (((this.evaluationMessage != null)
                    && (!this.evaluationMessage.isEmpty())) ? this.getEvaluationMessage() : null);
            strategy.appendField(locator, this, "evaluationMessage", buffer, theEvaluationMessage);
        }
        {
            Reference theOutputParameters = this.getOutputParameters();
            strategy.appendField(locator, this, "outputParameters", buffer, theOutputParameters);
        }
        {
            java.util.List<GuidanceResponseAction> theAction = (((this.action != null) && (!this.action.isEmpty()))
                    ? this.getAction()
                    : null);
            strategy.appendField(locator, this, "action", buffer, theAction);
        }
        {
            java.util.List<DataRequirement> theDataRequirement = (((this.dataRequirement != null)
                    && (!this.dataRequirement.isEmpty())) ? this.getDataRequirement() : null);
            strategy.appendField(locator, this, "dataRequirement", buffer, theDataRequirement);
        }
        return buffer;
    }

}
