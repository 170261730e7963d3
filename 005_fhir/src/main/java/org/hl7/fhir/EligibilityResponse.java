/*
 * Holds one eligibility response resource as a JAXB-bound object; its fields map straight to XML
 * elements in the order propOrder fixes, while id, meta, text, contained resources and extensions
 * come from DomainResource. Single values are read and replaced through get/set pairs, and the
 * three repeating parts are lists built lazily on first get and then changed in place. The with
 * methods wrap those same setters and getters and return this, so calls chain. Equality, hashing
 * and text output go through jaxb2-commons strategies, which visit the parent's fields first and
 * then these fields in one shared order, treating an empty list like an absent one.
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
 * This is the Java Object model class for the EligibilityResponse resource
 * 
*/
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EligibilityResponse", propOrder = {
    "identifier",
    "requestIdentifier",
    "requestReference",
    "outcome",
    "disposition",
    "ruleset",
    "originalRuleset",
    "created",
    "organizationIdentifier",
    "organizationReference",
    "requestProviderIdentifier",
    "requestProviderReference",
    "requestOrganizationIdentifier",
    "requestOrganizationReference",
    "inforce",
    "contract",
    "form",
    "benefitBalance",
    "error"
})
public class EligibilityResponse extends DomainResource
    implements Equals, HashCode, ToString
{

    /**
     * Business Identifier for eligibility response
     * 
     */
    protected java.util.List<Identifier> identifier;
    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    protected Identifier requestIdentifier;
    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    protected Reference requestReference;
    /**
     * <div>Transaction status: error, complete</div>
     * 
     */
    protected RemittanceOutcome outcome;
    /**
     * Processing comments
     * 
     * <div>Disposition </div>
     * 
     */
    protected String disposition;
    /**
     * <div>Version of style</div>
     * 
     */
    protected Coding ruleset;
    /**
     * <div>Version of style</div>
     * 
     */
    protected Coding originalRuleset;
    /**
     * Response creation date
     * 
     * <div>eligibility response data and time</div>
     * 
     */
    protected DateTime created;
    /**
     * <div>Insurer reference</div>
     * 
     */
    protected Identifier organizationIdentifier;
    /**
     * <div>Insurer reference</div>
     * 
     */
    protected Reference organizationReference;
    // Requesting provider given as an Identifier, beside requestProviderReference; both setters
    // are plain assignments and neither clears the other, so both forms can be set at once and
    // both take part in equals, hashCode and toString.
    protected Identifier requestProviderIdentifier;
    // Requesting provider given as a Reference; it is compared, hashed and printed on its own, so
    // two objects that differ only in which form names the provider are not equal.
    protected Reference requestProviderReference;
    // Requesting organization given as an Identifier; with field access and no element annotation,
    // the field name also serves as the XML property name, so renaming it means updating the
    // matching propOrder entry or JAXB rejects the class when building its context.
    protected Identifier requestOrganizationIdentifier;
    // Requesting organization given as a Reference, the counterpart of
    // requestOrganizationIdentifier; it sits last of the four request fields here and in
    // propOrder, and that position sets where it is written in XML.
    protected Reference requestOrganizationReference;
    /**
     * Coverage inforce indicator
     * 
     * <div>Can this patient be treated under ordinary rates?</div>
     * 
     */
    protected Boolean inforce;
    /**
     * Contract answer for the plan
     * 
     * <div>Contract details by which insurance coverage is determined.</div>
     * 
     */
    protected Reference contract;
    // Single Coding with no Javadoc; it is set and read only through getForm, setForm and
    // withForm, and its place between contract and benefitBalance in propOrder sets its XML
    // position.
    protected Coding form;
    /**
     * Benefits by Category
     * 
     */
    protected java.util.List<EligibilityResponseBenefitBalance> benefitBalance;
    /**
     * Processing errors
     * 
     * <div>Details when authorizations fails for technical reason</div>
     * 
     */
    protected java.util.List<EligibilityResponseError> error;

    /**
     * Business Identifier for eligibility response
     * 
     */
    public java.util.List<Identifier> getIdentifier() {
        // Built on first call, so the field stays null until something asks for the list; equals,
        // hashCode and appendFields read the field directly, which keeps them from creating lists
        // as a side effect.
        if (identifier == null) {
            identifier = new ArrayList<Identifier>();
        }
        // Returns the live list, not a copy: there is no setter for it, so adding to or removing
        // from this list is the only way to change the identifiers.
        return identifier;
    }

    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    public Identifier getRequestIdentifier() {
        // May return null when nothing has been set; no default is supplied.
        return requestIdentifier;
    }

    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    public void setRequestIdentifier(Identifier value) {
        // Keeps the passed object itself, not a copy, so later changes to that Identifier show
        // through this response; null clears the value.
        this.requestIdentifier = value;
    }

    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    public Reference getRequestReference() {
        // Same pattern as the identifier form: returns the stored Reference or null.
        return requestReference;
    }

    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    public void setRequestReference(Reference value) {
        // Plain assignment; it leaves requestIdentifier as it was, so both ways of naming the
        // request can be held together.
        this.requestReference = value;
    }

    /**
     * <div>Transaction status: error, complete</div>
     * 
     */
    public RemittanceOutcome getOutcome() {
        // Returns null until an outcome is set; callers that switch on it must handle null first.
        return outcome;
    }

    /**
     * <div>Transaction status: error, complete</div>
     * 
     */
    public void setOutcome(RemittanceOutcome value) {
        // Accepts null, which clears the outcome; the value is not checked against the error list.
        this.outcome = value;
    }

    /**
     * Processing comments
     * 
     * <div>Disposition </div>
     * 
     */
    public String getDisposition() {
        // Free text returned exactly as stored, null when unset.
        return disposition;
    }

    /**
     * Processing comments
     * 
     * <div>Disposition </div>
     * 
     */
    public void setDisposition(String value) {
        // No trimming, length limit or null check; the string is stored as given.
        this.disposition = value;
    }

    /**
     * <div>Version of style</div>
     * 
     */
    public Coding getRuleset() {
        // Returns the current ruleset Coding or null.
        return ruleset;
    }

    /**
     * <div>Version of style</div>
     * 
     */
    public void setRuleset(Coding value) {
        // Sets only ruleset; originalRuleset is a separate field and is left unchanged.
        this.ruleset = value;
    }

    /**
     * <div>Version of style</div>
     * 
     */
    public Coding getOriginalRuleset() {
        // Returns the original ruleset Coding or null; nothing here derives it from ruleset.
        return originalRuleset;
    }

    /**
     * <div>Version of style</div>
     * 
     */
    public void setOriginalRuleset(Coding value) {
        // Independent of setRuleset; nothing keeps the two values in step.
        this.originalRuleset = value;
    }

    /**
     * Response creation date
     * 
     * <div>eligibility response data and time</div>
     * 
     */
    public DateTime getCreated() {
        // Returns the stored DateTime or null; no default such as the current time is filled in.
        return created;
    }

    /**
     * Response creation date
     * 
     * <div>eligibility response data and time</div>
     * 
     */
    public void setCreated(DateTime value) {
        // Stored as given, with no check against any other date in the resource.
        this.created = value;
    }

    /**
     * <div>Insurer reference</div>
     * 
     */
    public Identifier getOrganizationIdentifier() {
        // Identifier form of the insurer; it may be set together with organizationReference.
        return organizationIdentifier;
    }

    /**
     * <div>Insurer reference</div>
     * 
     */
    public void setOrganizationIdentifier(Identifier value) {
        // Plain assignment; null clears it.
        this.organizationIdentifier = value;
    }

    /**
     * <div>Insurer reference</div>
     * 
     */
    public Reference getOrganizationReference() {
        // Reference form of the insurer, kept separately from organizationIdentifier.
        return organizationReference;
    }

    /**
     * <div>Insurer reference</div>
     * 
     */
    public void setOrganizationReference(Reference value) {
        // Plain assignment; setting it does not touch organizationIdentifier.
        this.organizationReference = value;
    }

    // Returns the stored Identifier or null.
    public Identifier getRequestProviderIdentifier() {
        return requestProviderIdentifier;
    }

    // Plain assignment; requestProviderReference is left as it was.
    public void setRequestProviderIdentifier(Identifier value) {
        this.requestProviderIdentifier = value;
    }

    // Returns the stored Reference or null.
    public Reference getRequestProviderReference() {
        return requestProviderReference;
    }

    // Plain assignment; null clears the value.
    public void setRequestProviderReference(Reference value) {
        this.requestProviderReference = value;
    }

    // Returns the stored Identifier or null.
    public Identifier getRequestOrganizationIdentifier() {
        return requestOrganizationIdentifier;
    }

    // Plain assignment; requestOrganizationReference is not changed.
    public void setRequestOrganizationIdentifier(Identifier value) {
        this.requestOrganizationIdentifier = value;
    }

    // Returns the stored Reference or null.
    public Reference getRequestOrganizationReference() {
        return requestOrganizationReference;
    }

    // Plain assignment; null clears the value.
    public void setRequestOrganizationReference(Reference value) {
        this.requestOrganizationReference = value;
    }

    /**
     * Coverage inforce indicator
     * 
     * <div>Can this patient be treated under ordinary rates?</div>
     * 
     */
    public Boolean getInforce() {
        // A Boolean wrapper, so there are three states: true, false and null for not given;
        // unboxing it into a boolean without a null check throws NullPointerException when unset.
        return inforce;
    }

    /**
     * Coverage inforce indicator
     * 
     * <div>Can this patient be treated under ordinary rates?</div>
     * 
     */
    public void setInforce(Boolean value) {
        // Accepts null to return the flag to the not-given state.
        this.inforce = value;
    }

    /**
     * Contract answer for the plan
     * 
     * <div>Contract details by which insurance coverage is determined.</div>
     * 
     */
    public Reference getContract() {
        // Returns the stored Reference or null.
        return contract;
    }

    /**
     * Contract answer for the plan
     * 
     * <div>Contract details by which insurance coverage is determined.</div>
     * 
     */
    public void setContract(Reference value) {
        // Plain assignment of the Reference object, not a copy.
        this.contract = value;
    }

    public Coding getForm() {
        // Returns the stored Coding or null.
        return form;
    }

    public void setForm(Coding value) {
        // Plain assignment; null clears it.
        this.form = value;
    }

    /**
     * Benefits by Category
     * 
     */
    public java.util.List<EligibilityResponseBenefitBalance> getBenefitBalance() {
        // Same lazy creation as getIdentifier; the returned list is live and is the only way to
        // change the benefit balances.
        if (benefitBalance == null) {
            benefitBalance = new ArrayList<EligibilityResponseBenefitBalance>();
        }
        return benefitBalance;
    }

    /**
     * Processing errors
     * 
     * <div>Details when authorizations fails for technical reason</div>
     * 
     */
    public java.util.List<EligibilityResponseError> getError() {
        // Lazily created like the other lists; nothing links its contents to outcome, so a
        // response can hold errors while its outcome says otherwise.
        if (error == null) {
            error = new ArrayList<EligibilityResponseError>();
        }
        return error;
    }

    /**
     * Business Identifier for eligibility response
     * 
     */
    public EligibilityResponse withIdentifier(Identifier... values) {
        // A null array, as in withIdentifier((Identifier[]) null), is skipped; a call with no
        // arguments passes an empty array, the loop never runs, and the list stays uncreated.
        if (values!= null) {
            for (Identifier value: values) {
                // Each element goes through getIdentifier, which creates the list on the first
                // add; null elements are added as they are.
                getIdentifier().add(value);
            }
        }
        return this;
    }

    /**
     * Business Identifier for eligibility response
     * 
     */
    public EligibilityResponse withIdentifier(Collection<Identifier> values) {
        // A null collection is skipped, but an empty one still calls getIdentifier and so creates
        // an empty list; equals and hashCode treat that empty list like an absent one, so the two
        // outcomes compare equal.
        if (values!= null) {
            // addAll copies the elements into the list, so later changes to the passed collection
            // do not reach this object, though the elements themselves are shared.
            getIdentifier().addAll(values);
        }
        return this;
    }

    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    public EligibilityResponse withRequestIdentifier(Identifier value) {
        // Delegates to the setter so the fluent form and the setter stay the same in effect, then
        // returns this for chaining.
        setRequestIdentifier(value);
        return this;
    }

    /**
     * Authorization Request reference
     * 
     * <div>Original request resource reference</div>
     * 
     */
    public EligibilityResponse withRequestReference(Reference value) {
        // Same as setRequestReference followed by returning this.
        setRequestReference(value);
        return this;
    }

    /**
     * <div>Transaction status: error, complete</div>
     * 
     */
    public EligibilityResponse withOutcome(RemittanceOutcome value) {
        // Sets the outcome and returns this, for example new
        // EligibilityResponse().withOutcome(o).withDisposition(d).
        setOutcome(value);
        return this;
    }

    /**
     * Processing comments
     * 
     * <div>Disposition </div>
     * 
     */
    public EligibilityResponse withDisposition(String value) {
        // Same as setDisposition; null is accepted.
        setDisposition(value);
        return this;
    }

    /**
     * <div>Version of style</div>
     * 
     */
    public EligibilityResponse withRuleset(Coding value) {
        // Same as setRuleset, then returns this.
        setRuleset(value);
        return this;
    }

    /**
     * <div>Version of style</div>
     * 
     */
    public EligibilityResponse withOriginalRuleset(Coding value) {
        // Same as setOriginalRuleset, then returns this.
        setOriginalRuleset(value);
        return this;
    }

    /**
     * Response creation date
     * 
     * <div>eligibility response data and time</div>
     * 
     */
    public EligibilityResponse withCreated(DateTime value) {
        // Same as setCreated, then returns this.
        setCreated(value);
        return this;
    }

    /**
     * <div>Insurer reference</div>
     * 
     */
    public EligibilityResponse withOrganizationIdentifier(Identifier value) {
        // Same as setOrganizationIdentifier, then returns this.
        setOrganizationIdentifier(value);
        return this;
    }

    /**
     * <div>Insurer reference</div>
     * 
     */
    public EligibilityResponse withOrganizationReference(Reference value) {
        // Same as setOrganizationReference, then returns this.
        setOrganizationReference(value);
        return this;
    }

    // Same as setRequestProviderIdentifier, then returns this.
    public EligibilityResponse withRequestProviderIdentifier(Identifier value) {
        setRequestProviderIdentifier(value);
        return this;
    }

    // Same as setRequestProviderReference, then returns this.
    public EligibilityResponse withRequestProviderReference(Reference value) {
        setRequestProviderReference(value);
        return this;
    }

    // Same as setRequestOrganizationIdentifier, then returns this.
    public EligibilityResponse withRequestOrganizationIdentifier(Identifier value) {
        setRequestOrganizationIdentifier(value);
        return this;
    }

    // Same as setRequestOrganizationReference, then returns this.
    public EligibilityResponse withRequestOrganizationReference(Reference value) {
        setRequestOrganizationReference(value);
        return this;
    }

    /**
     * Coverage inforce indicator
     * 
     * <div>Can this patient be treated under ordinary rates?</div>
     * 
     */
    public EligibilityResponse withInforce(Boolean value) {
        // Same as setInforce; passing null makes the flag unset.
        setInforce(value);
        return this;
    }

    /**
     * Contract answer for the plan
     * 
     * <div>Contract details by which insurance coverage is determined.</div>
     * 
     */
    public EligibilityResponse withContract(Reference value) {
        // Same as setContract, then returns this.
        setContract(value);
        return this;
    }

    // Same as setForm, then returns this.
    public EligibilityResponse withForm(Coding value) {
        setForm(value);
        return this;
    }

    /**
     * Benefits by Category
     * 
     */
    public EligibilityResponse withBenefitBalance(EligibilityResponseBenefitBalance... values) {
        // Null array skipped and empty array leaves the list uncreated, matching withIdentifier.
        if (values!= null) {
            for (EligibilityResponseBenefitBalance value: values) {
                getBenefitBalance().add(value);
            }
        }
        return this;
    }

    /**
     * Benefits by Category
     * 
     */
    public EligibilityResponse withBenefitBalance(Collection<EligibilityResponseBenefitBalance> values) {
        // A null collection is skipped; an empty one creates an empty list through
        // getBenefitBalance.
        if (values!= null) {
            getBenefitBalance().addAll(values);
        }
        return this;
    }

    /**
     * Processing errors
     * 
     * <div>Details when authorizations fails for technical reason</div>
     * 
     */
    public EligibilityResponse withError(EligibilityResponseError... values) {
        // Appends each error in array order through getError; a null array is ignored.
        if (values!= null) {
            for (EligibilityResponseError value: values) {
                getError().add(value);
            }
        }
        return this;
    }

    /**
     * Processing errors
     * 
     * <div>Details when authorizations fails for technical reason</div>
     * 
     */
    public EligibilityResponse withError(Collection<EligibilityResponseError> values) {
        // Copies the collection's elements into the error list; null collections are ignored.
        if (values!= null) {
            getError().addAll(values);
        }
        return this;
    }

    /**
     * Text summary of the resource, for human interpretation
     * 
     * <div>A human-readable formatted text, including images</div>
     * 
     */
    @Override
    public EligibilityResponse withText(Narrative value) {
        // Overrides the parent fluent method to narrow the return type, so a chain such as
        // withText(t).withOutcome(o) keeps the EligibilityResponse type and still compiles.
        setText(value);
        return this;
    }

    /**
     * Contained, inline Resources
     * 
     * <div>Contained, inline Resources, these resources do not have an independent existence apart from the resource that contains them - they cannot be identified independently, nor can they have their own independent transaction scope</div>
     * 
     */
    @Override
    public EligibilityResponse withContained(ResourceContainer... values) {
        // Appends to the inherited contained list through getContained; a null array is skipped,
        // and the covariant return keeps the chain typed.
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    /**
     * Contained, inline Resources
     * 
     * <div>Contained, inline Resources, these resources do not have an independent existence apart from the resource that contains them - they cannot be identified independently, nor can they have their own independent transaction scope</div>
     * 
     */
    @Override
    public EligibilityResponse withContained(Collection<ResourceContainer> values) {
        // A null collection is skipped; otherwise every element is added to the inherited
        // contained list.
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    /**
     * Additional Content defined by implementations
     * 
     */
    @Override
    public EligibilityResponse withExtension(Extension... values) {
        // Appends to the inherited extension list; a null array is ignored.
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Additional Content defined by implementations
     * 
     */
    @Override
    public EligibilityResponse withExtension(Collection<Extension> values) {
        // Adds all given extensions to the inherited list; null collection ignored.
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    /**
     * Extensions that cannot be ignored
     * 
     */
    @Override
    public EligibilityResponse withModifierExtension(Extension... values) {
        // Appends to the inherited modifier extension list, which is kept apart from the plain
        // extension list.
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    /**
     * Extensions that cannot be ignored
     * 
     */
    @Override
    public EligibilityResponse withModifierExtension(Collection<Extension> values) {
        // Adds all given modifier extensions; null collection ignored.
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    /**
     * Logical id of this artifact
     * 
     * <div>The logical id of the resource, as used in the URL for the resource. Once assigned, this value never changes.</div>
     * 
     */
    @Override
    public EligibilityResponse withId(Id value) {
        // Delegates to the inherited setId and returns this as an EligibilityResponse.
        setId(value);
        return this;
    }

    /**
     * Metadata about the resource
     * 
     * <div>The metadata about the resource. This is content that is maintained by the infrastructure. Changes to the content may not always be associated with version changes to the resource.</div>
     * 
     */
    @Override
    public EligibilityResponse withMeta(Meta value) {
        // Delegates to the inherited setMeta and returns this.
        setMeta(value);
        return this;
    }

    /**
     * A set of rules under which this content was created
     * 
     * <div>A reference to a set of rules that were followed when the resource was constructed, and which must be understood when processing the content.</div>
     * 
     */
    @Override
    public EligibilityResponse withImplicitRules(Uri value) {
        // Delegates to the inherited setImplicitRules and returns this.
        setImplicitRules(value);
        return this;
    }

    /**
     * Language of the resource content
     * 
     * <div>The base language in which the resource is written.</div>
     * 
     */
    @Override
    public EligibilityResponse withLanguage(Code value) {
        // Delegates to the inherited setLanguage and returns this.
        setLanguage(value);
        return this;
    }

    // Compares field by field through the given strategy; the locators record the path to each
    // property and may be null, as the plain equals passes.
    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Checked before anything else, so null or an object of another type gives false;
        // instances of subclasses pass this test.
        if (!(object instanceof EligibilityResponse)) {
            return false;
        }
        // Same instance: equal without walking any field.
        if (this == object) {
            return true;
        }
        // Parent fields are compared first; a mismatch there ends the method before any field of
        // this class is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail here because of the instanceof test above.
        final EligibilityResponse that = ((EligibilityResponse) object);
        {
            java.util.List<Identifier> lhsIdentifier;
            // Tests the field directly so comparing does not create a list; an empty list becomes
            // null, so an object whose identifier list is empty equals one whose list was never
            // created.
            lhsIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty())?this.getIdentifier():null);
            java.util.List<Identifier> rhsIdentifier;
            rhsIdentifier = ((that.identifier!= null)&&(!that.identifier.isEmpty())?that.getIdentifier():null);
            // The first field that differs returns false at once, and the fields after it are not
            // compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "identifier", lhsIdentifier), LocatorUtils.property(thatLocator, "identifier", rhsIdentifier), lhsIdentifier, rhsIdentifier)) {
                return false;
            }
        }
        {
            Identifier lhsRequestIdentifier;
            // Single-valued fields use their getters, which have no side effects, so no null
            // mapping is needed.
            lhsRequestIdentifier = this.getRequestIdentifier();
            Identifier rhsRequestIdentifier;
            rhsRequestIdentifier = that.getRequestIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestIdentifier", lhsRequestIdentifier), LocatorUtils.property(thatLocator, "requestIdentifier", rhsRequestIdentifier), lhsRequestIdentifier, rhsRequestIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsRequestReference;
            lhsRequestReference = this.getRequestReference();
            Reference rhsRequestReference;
            rhsRequestReference = that.getRequestReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestReference", lhsRequestReference), LocatorUtils.property(thatLocator, "requestReference", rhsRequestReference), lhsRequestReference, rhsRequestReference)) {
                return false;
            }
        }
        {
            RemittanceOutcome lhsOutcome;
            lhsOutcome = this.getOutcome();
            RemittanceOutcome rhsOutcome;
            rhsOutcome = that.getOutcome();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "outcome", lhsOutcome), LocatorUtils.property(thatLocator, "outcome", rhsOutcome), lhsOutcome, rhsOutcome)) {
                return false;
            }
        }
        {
            String lhsDisposition;
            lhsDisposition = this.getDisposition();
            String rhsDisposition;
            rhsDisposition = that.getDisposition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "disposition", lhsDisposition), LocatorUtils.property(thatLocator, "disposition", rhsDisposition), lhsDisposition, rhsDisposition)) {
                return false;
            }
        }
        {
            Coding lhsRuleset;
            lhsRuleset = this.getRuleset();
            Coding rhsRuleset;
            rhsRuleset = that.getRuleset();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ruleset", lhsRuleset), LocatorUtils.property(thatLocator, "ruleset", rhsRuleset), lhsRuleset, rhsRuleset)) {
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
        {
            DateTime lhsCreated;
            lhsCreated = this.getCreated();
            DateTime rhsCreated;
            rhsCreated = that.getCreated();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "created", lhsCreated), LocatorUtils.property(thatLocator, "created", rhsCreated), lhsCreated, rhsCreated)) {
                return false;
            }
        }
        {
            Identifier lhsOrganizationIdentifier;
            lhsOrganizationIdentifier = this.getOrganizationIdentifier();
            Identifier rhsOrganizationIdentifier;
            rhsOrganizationIdentifier = that.getOrganizationIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "organizationIdentifier", lhsOrganizationIdentifier), LocatorUtils.property(thatLocator, "organizationIdentifier", rhsOrganizationIdentifier), lhsOrganizationIdentifier, rhsOrganizationIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsOrganizationReference;
            lhsOrganizationReference = this.getOrganizationReference();
            Reference rhsOrganizationReference;
            rhsOrganizationReference = that.getOrganizationReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "organizationReference", lhsOrganizationReference), LocatorUtils.property(thatLocator, "organizationReference", rhsOrganizationReference), lhsOrganizationReference, rhsOrganizationReference)) {
                return false;
            }
        }
        {
            Identifier lhsRequestProviderIdentifier;
            lhsRequestProviderIdentifier = this.getRequestProviderIdentifier();
            Identifier rhsRequestProviderIdentifier;
            rhsRequestProviderIdentifier = that.getRequestProviderIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestProviderIdentifier", lhsRequestProviderIdentifier), LocatorUtils.property(thatLocator, "requestProviderIdentifier", rhsRequestProviderIdentifier), lhsRequestProviderIdentifier, rhsRequestProviderIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsRequestProviderReference;
            lhsRequestProviderReference = this.getRequestProviderReference();
            Reference rhsRequestProviderReference;
            rhsRequestProviderReference = that.getRequestProviderReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestProviderReference", lhsRequestProviderReference), LocatorUtils.property(thatLocator, "requestProviderReference", rhsRequestProviderReference), lhsRequestProviderReference, rhsRequestProviderReference)) {
                return false;
            }
        }
        {
            Identifier lhsRequestOrganizationIdentifier;
            lhsRequestOrganizationIdentifier = this.getRequestOrganizationIdentifier();
            Identifier rhsRequestOrganizationIdentifier;
            rhsRequestOrganizationIdentifier = that.getRequestOrganizationIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestOrganizationIdentifier", lhsRequestOrganizationIdentifier), LocatorUtils.property(thatLocator, "requestOrganizationIdentifier", rhsRequestOrganizationIdentifier), lhsRequestOrganizationIdentifier, rhsRequestOrganizationIdentifier)) {
                return false;
            }
        }
        {
            Reference lhsRequestOrganizationReference;
            lhsRequestOrganizationReference = this.getRequestOrganizationReference();
            Reference rhsRequestOrganizationReference;
            rhsRequestOrganizationReference = that.getRequestOrganizationReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requestOrganizationReference", lhsRequestOrganizationReference), LocatorUtils.property(thatLocator, "requestOrganizationReference", rhsRequestOrganizationReference), lhsRequestOrganizationReference, rhsRequestOrganizationReference)) {
                return false;
            }
        }
        {
            Boolean lhsInforce;
            lhsInforce = this.getInforce();
            Boolean rhsInforce;
            rhsInforce = that.getInforce();
            // The Boolean is compared as an object, so null, true and false are three separate
            // values here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "inforce", lhsInforce), LocatorUtils.property(thatLocator, "inforce", rhsInforce), lhsInforce, rhsInforce)) {
                return false;
            }
        }
        {
            Reference lhsContract;
            lhsContract = this.getContract();
            Reference rhsContract;
            rhsContract = that.getContract();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contract", lhsContract), LocatorUtils.property(thatLocator, "contract", rhsContract), lhsContract, rhsContract)) {
                return false;
            }
        }
        {
            Coding lhsForm;
            lhsForm = this.getForm();
            Coding rhsForm;
            rhsForm = that.getForm();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "form", lhsForm), LocatorUtils.property(thatLocator, "form", rhsForm), lhsForm, rhsForm)) {
                return false;
            }
        }
        {
            java.util.List<EligibilityResponseBenefitBalance> lhsBenefitBalance;
            // Same null-or-empty mapping as identifier, so a created but empty benefitBalance list
            // equals an absent one.
            lhsBenefitBalance = ((this.benefitBalance!= null)&&(!this.benefitBalance.isEmpty())?this.getBenefitBalance():null);
            java.util.List<EligibilityResponseBenefitBalance> rhsBenefitBalance;
            rhsBenefitBalance = ((that.benefitBalance!= null)&&(!that.benefitBalance.isEmpty())?that.getBenefitBalance():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "benefitBalance", lhsBenefitBalance), LocatorUtils.property(thatLocator, "benefitBalance", rhsBenefitBalance), lhsBenefitBalance, rhsBenefitBalance)) {
                return false;
            }
        }
        {
            java.util.List<EligibilityResponseError> lhsError;
            // Same mapping for the error list, for example a response built with withError(new
            // ArrayList<>()) equals one never given errors.
            lhsError = ((this.error!= null)&&(!this.error.isEmpty())?this.getError():null);
            java.util.List<EligibilityResponseError> rhsError;
            rhsError = ((that.error!= null)&&(!that.error.isEmpty())?that.getError():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "error", lhsError), LocatorUtils.property(thatLocator, "error", rhsError), lhsError, rhsError)) {
                return false;
            }
        }
        // Reached only after the parent and all nineteen fields here have matched.
        return true;
    }

    // Standard equals with null locators and the shared JAXB strategy instance, so it agrees with
    // the four-argument form.
    @Override
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // The instanceof check inside the four-argument form handles null and foreign types.
        return equals(null, null, object, strategy);
    }

    // Builds the hash by folding each field into a running value through the strategy, in the same
    // field order as equals.
    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seeded with the parent's hash, so inherited fields such as id and extensions count too.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Maps null and empty to null exactly as equals does, so two objects that equal each
            // other also get the same hash.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty())?this.getIdentifier():null);
            // Each step takes the previous currentHashCode as input, so moving a block changes the
            // resulting numbers, though equal objects still match.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "identifier", theIdentifier), currentHashCode, theIdentifier);
        }
        {
            Identifier theRequestIdentifier;
            theRequestIdentifier = this.getRequestIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestIdentifier", theRequestIdentifier), currentHashCode, theRequestIdentifier);
        }
        {
            Reference theRequestReference;
            theRequestReference = this.getRequestReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestReference", theRequestReference), currentHashCode, theRequestReference);
        }
        {
            RemittanceOutcome theOutcome;
            theOutcome = this.getOutcome();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "outcome", theOutcome), currentHashCode, theOutcome);
        }
        {
            String theDisposition;
            theDisposition = this.getDisposition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "disposition", theDisposition), currentHashCode, theDisposition);
        }
        {
            Coding theRuleset;
            theRuleset = this.getRuleset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ruleset", theRuleset), currentHashCode, theRuleset);
        }
        {
            Coding theOriginalRuleset;
            theOriginalRuleset = this.getOriginalRuleset();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "originalRuleset", theOriginalRuleset), currentHashCode, theOriginalRuleset);
        }
        {
            DateTime theCreated;
            theCreated = this.getCreated();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "created", theCreated), currentHashCode, theCreated);
        }
        {
            Identifier theOrganizationIdentifier;
            theOrganizationIdentifier = this.getOrganizationIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "organizationIdentifier", theOrganizationIdentifier), currentHashCode, theOrganizationIdentifier);
        }
        {
            Reference theOrganizationReference;
            theOrganizationReference = this.getOrganizationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "organizationReference", theOrganizationReference), currentHashCode, theOrganizationReference);
        }
        {
            Identifier theRequestProviderIdentifier;
            theRequestProviderIdentifier = this.getRequestProviderIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestProviderIdentifier", theRequestProviderIdentifier), currentHashCode, theRequestProviderIdentifier);
        }
        {
            Reference theRequestProviderReference;
            theRequestProviderReference = this.getRequestProviderReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestProviderReference", theRequestProviderReference), currentHashCode, theRequestProviderReference);
        }
        {
            Identifier theRequestOrganizationIdentifier;
            theRequestOrganizationIdentifier = this.getRequestOrganizationIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestOrganizationIdentifier", theRequestOrganizationIdentifier), currentHashCode, theRequestOrganizationIdentifier);
        }
        {
            Reference theRequestOrganizationReference;
            theRequestOrganizationReference = this.getRequestOrganizationReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requestOrganizationReference", theRequestOrganizationReference), currentHashCode, theRequestOrganizationReference);
        }
        {
            Boolean theInforce;
            theInforce = this.getInforce();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "inforce", theInforce), currentHashCode, theInforce);
        }
        {
            Reference theContract;
            theContract = this.getContract();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contract", theContract), currentHashCode, theContract);
        }
        {
            Coding theForm;
            theForm = this.getForm();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "form", theForm), currentHashCode, theForm);
        }
        {
            java.util.List<EligibilityResponseBenefitBalance> theBenefitBalance;
            theBenefitBalance = ((this.benefitBalance!= null)&&(!this.benefitBalance.isEmpty())?this.getBenefitBalance():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "benefitBalance", theBenefitBalance), currentHashCode, theBenefitBalance);
        }
        {
            java.util.List<EligibilityResponseError> theError;
            theError = ((this.error!= null)&&(!this.error.isEmpty())?this.getError():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "error", theError), currentHashCode, theError);
        }
        // The final running value after all nineteen fields, parent hash included.
        return currentHashCode;
    }

    // Uses the same field set and null-or-empty mapping as equals(Object), which keeps the two
    // consistent for hash-based collections.
    @Override
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // No locator is passed; the JAXB strategy instance does the per-field hashing.
        return this.hashCode(null, strategy);
    }

    // Builds the text form through append with the JAXB strategy and no locator.
    @Override
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // A fresh buffer per call, so concurrent toString calls do not share state here.
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Start marker, then fields, then end marker; the strategy decides how each is written.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        // The same buffer is returned, so a caller can keep appending to it.
        return buffer;
    }

    // Writes the parent's fields first, then each field of this class in the propOrder sequence.
    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields such as id, meta and extensions come before the fields of this class in
        // the output.
        super.appendFields(locator, buffer, strategy);
        {
            java.util.List<Identifier> theIdentifier;
            // Empty lists are printed like absent ones, and reading the field directly keeps
            // printing from creating a list.
            theIdentifier = ((this.identifier!= null)&&(!this.identifier.isEmpty())?this.getIdentifier():null);
            strategy.appendField(locator, this, "identifier", buffer, theIdentifier);
        }
        {
            Identifier theRequestIdentifier;
            theRequestIdentifier = this.getRequestIdentifier();
            strategy.appendField(locator, this, "requestIdentifier", buffer, theRequestIdentifier);
        }
        {
            Reference theRequestReference;
            theRequestReference = this.getRequestReference();
            strategy.appendField(locator, this, "requestReference", buffer, theRequestReference);
        }
        {
            RemittanceOutcome theOutcome;
            theOutcome = this.getOutcome();
            strategy.appendField(locator, this, "outcome", buffer, theOutcome);
        }
        {
            String theDisposition;
            theDisposition = this.getDisposition();
            strategy.appendField(locator, this, "disposition", buffer, theDisposition);
        }
        {
            Coding theRuleset;
            theRuleset = this.getRuleset();
            strategy.appendField(locator, this, "ruleset", buffer, theRuleset);
        }
        {
            Coding theOriginalRuleset;
            theOriginalRuleset = this.getOriginalRuleset();
            strategy.appendField(locator, this, "originalRuleset", buffer, theOriginalRuleset);
        }
        {
            DateTime theCreated;
            theCreated = this.getCreated();
            strategy.appendField(locator, this, "created", buffer, theCreated);
        }
        {
            Identifier theOrganizationIdentifier;
            theOrganizationIdentifier = this.getOrganizationIdentifier();
            strategy.appendField(locator, this, "organizationIdentifier", buffer, theOrganizationIdentifier);
        }
        {
            Reference theOrganizationReference;
            theOrganizationReference = this.getOrganizationReference();
            strategy.appendField(locator, this, "organizationReference", buffer, theOrganizationReference);
        }
        {
            Identifier theRequestProviderIdentifier;
            theRequestProviderIdentifier = this.getRequestProviderIdentifier();
            strategy.appendField(locator, this, "requestProviderIdentifier", buffer, theRequestProviderIdentifier);
        }
        {
            Reference theRequestProviderReference;
            theRequestProviderReference = this.getRequestProviderReference();
            strategy.appendField(locator, this, "requestProviderReference", buffer, theRequestProviderReference);
        }
        {
            Identifier theRequestOrganizationIdentifier;
            theRequestOrganizationIdentifier = this.getRequestOrganizationIdentifier();
            strategy.appendField(locator, this, "requestOrganizationIdentifier", buffer, theRequestOrganizationIdentifier);
        }
        {
            Reference theRequestOrganizationReference;
            theRequestOrganizationReference = this.getRequestOrganizationReference();
            strategy.appendField(locator, this, "requestOrganizationReference", buffer, theRequestOrganizationReference);
        }
        {
            Boolean theInforce;
            theInforce = this.getInforce();
            strategy.appendField(locator, this, "inforce", buffer, theInforce);
        }
        {
            Reference theContract;
            theContract = this.getContract();
            strategy.appendField(locator, this, "contract", buffer, theContract);
        }
        {
            Coding theForm;
            theForm = this.getForm();
            strategy.appendField(locator, this, "form", buffer, theForm);
        }
        {
            java.util.List<EligibilityResponseBenefitBalance> theBenefitBalance;
            // Same mapping for benefitBalance: an empty list is passed to the strategy as null.
            theBenefitBalance = ((this.benefitBalance!= null)&&(!this.benefitBalance.isEmpty())?this.getBenefitBalance():null);
            strategy.appendField(locator, this, "benefitBalance", buffer, theBenefitBalance);
        }
        {
            java.util.List<EligibilityResponseError> theError;
            // Same mapping for the error list before it is appended.
            theError = ((this.error!= null)&&(!this.error.isEmpty())?this.getError():null);
            strategy.appendField(locator, this, "error", buffer, theError);
        }
        // Returns the same buffer that was passed in, now holding every field.
        return buffer;
    }

}
