/*
 * Holds resource objects in one typed slot per resource class, each bound by JAXB to an XML
 * element of the same capitalized name and marshalled in the sequence given by propOrder, which
 * puts AllergyIntolerance last. Callers fill slots through the setters or the chaining
 * with-methods, and nothing here stops several slots from being set at once or clears the other
 * slots. Equality, hashing and text output all walk the slots in that same sequence through the
 * getters. They hand each value to a jaxb2-basics strategy together with a locator named after the
 * slot's element. The no-argument equals, hashCode and toString choose the library's JAXB default
 * strategies and pass null locators, so the strategy alone decides how empty slots are compared,
 * hashed and printed.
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
 * <p>Java class for ResourceContainer complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourceContainer", propOrder = {
    "account",
    "appointment",
    "appointmentResponse",
    "auditEvent",
    "basic",
    "binary",
    "bodySite",
    "bundle",
    "carePlan",
    "careTeam",
    "claim",
    "claimResponse",
    "clinicalImpression",
    "codeSystem",
    "communication",
    "communicationRequest",
    "compartmentDefinition",
    "composition",
    "conceptMap",
    "condition",
    "conformance",
    "contract",
    "coverage",
    "dataElement",
    "decisionSupportRule",
    "decisionSupportServiceModule",
    "detectedIssue",
    "device",
    "deviceComponent",
    "deviceMetric",
    "deviceUseRequest",
    "deviceUseStatement",
    "diagnosticOrder",
    "diagnosticReport",
    "documentManifest",
    "documentReference",
    "eligibilityRequest",
    "eligibilityResponse",
    "encounter",
    "enrollmentRequest",
    "enrollmentResponse",
    "episodeOfCare",
    "expansionProfile",
    "explanationOfBenefit",
    "familyMemberHistory",
    "flag",
    "goal",
    "group",
    "guidanceResponse",
    "healthcareService",
    "imagingExcerpt",
    "imagingObjectSelection",
    "imagingStudy",
    "immunization",
    "immunizationRecommendation",
    "implementationGuide",
    "library",
    "linkage",
    "list",
    "location",
    "measure",
    "measureReport",
    "media",
    "medication",
    "medicationAdministration",
    "medicationDispense",
    "medicationOrder",
    "medicationStatement",
    "messageHeader",
    "moduleDefinition",
    "namingSystem",
    "nutritionOrder",
    "observation",
    "operationDefinition",
    "operationOutcome",
    "order",
    "orderResponse",
    "orderSet",
    "organization",
    "parameters",
    "patient",
    "paymentNotice",
    "paymentReconciliation",
    "person",
    "practitioner",
    "practitionerRole",
    "procedure",
    "procedureRequest",
    "processRequest",
    "processResponse",
    "protocol",
    "provenance",
    "questionnaire",
    "questionnaireResponse",
    "referralRequest",
    "relatedPerson",
    "riskAssessment",
    "schedule",
    "searchParameter",
    "sequence",
    "slot",
    "specimen",
    "structureDefinition",
    "structureMap",
    "subscription",
    "substance",
    "supplyDelivery",
    "supplyRequest",
    "task",
    "testScript",
    "valueSet",
    "visionPrescription",
    "allergyIntolerance"
})
public class ResourceContainer
    implements Equals, HashCode, ToString
{

    // The class uses field access, so JAXB writes unmarshalled Account content straight into this
    // field and reads it back when marshalling, without calling getAccount or setAccount. A null
    // here produces no Account element in the output, because the element is not declared
    // nillable.
    @XmlElement(name = "Account")
    protected Account account;
    // The XmlElement name is capitalized and differs from the camel-case field name. The
    // capitalized form is what appears in XML, and the same string is passed as the property name
    // in the equals, hashCode and appendFields locators.
    @XmlElement(name = "Appointment")
    protected Appointment appointment;
    // The fields are protected, so subclasses and other classes in org.hl7.fhir can assign them
    // directly, which bypasses setAppointmentResponse and any override of it.
    @XmlElement(name = "AppointmentResponse")
    protected AppointmentResponse appointmentResponse;
    // Starts as null, Java's default for a reference field, because no initializer or constructor
    // assigns it. It is filled only by setAuditEvent, withAuditEvent, a direct assignment or
    // unmarshalling.
    @XmlElement(name = "AuditEvent")
    protected AuditEvent auditEvent;
    // Once propOrder is given on the class, JAXB requires every mapped field to be listed there
    // and emits elements in that listed order. A field added here therefore needs a matching
    // propOrder entry as well as blocks in equals, hashCode and appendFields.
    @XmlElement(name = "Basic")
    protected Basic basic;
    // Each slot has its own declared type, so the compiler rejects storing, say, a Bundle in the
    // Binary slot. Only a Binary or a subclass of it can be placed here.
    @XmlElement(name = "Binary")
    protected Binary binary;
    @XmlElement(name = "BodySite")
    protected BodySite bodySite;
    // A Bundle stored here is held as one value. The container neither looks inside it nor relates
    // it to any other slot.
    @XmlElement(name = "Bundle")
    protected Bundle bundle;
    @XmlElement(name = "CarePlan")
    protected CarePlan carePlan;
    @XmlElement(name = "CareTeam")
    protected CareTeam careTeam;
    @XmlElement(name = "Claim")
    protected Claim claim;
    @XmlElement(name = "ClaimResponse")
    protected ClaimResponse claimResponse;
    @XmlElement(name = "ClinicalImpression")
    protected ClinicalImpression clinicalImpression;
    @XmlElement(name = "CodeSystem")
    protected CodeSystem codeSystem;
    @XmlElement(name = "Communication")
    protected Communication communication;
    @XmlElement(name = "CommunicationRequest")
    protected CommunicationRequest communicationRequest;
    @XmlElement(name = "CompartmentDefinition")
    protected CompartmentDefinition compartmentDefinition;
    @XmlElement(name = "Composition")
    protected Composition composition;
    @XmlElement(name = "ConceptMap")
    protected ConceptMap conceptMap;
    @XmlElement(name = "Condition")
    protected Condition condition;
    @XmlElement(name = "Conformance")
    protected Conformance conformance;
    @XmlElement(name = "Contract")
    protected Contract contract;
    @XmlElement(name = "Coverage")
    protected Coverage coverage;
    @XmlElement(name = "DataElement")
    protected DataElement dataElement;
    @XmlElement(name = "DecisionSupportRule")
    protected DecisionSupportRule decisionSupportRule;
    @XmlElement(name = "DecisionSupportServiceModule")
    protected DecisionSupportServiceModule decisionSupportServiceModule;
    @XmlElement(name = "DetectedIssue")
    protected DetectedIssue detectedIssue;
    @XmlElement(name = "Device")
    protected Device device;
    @XmlElement(name = "DeviceComponent")
    protected DeviceComponent deviceComponent;
    @XmlElement(name = "DeviceMetric")
    protected DeviceMetric deviceMetric;
    @XmlElement(name = "DeviceUseRequest")
    protected DeviceUseRequest deviceUseRequest;
    @XmlElement(name = "DeviceUseStatement")
    protected DeviceUseStatement deviceUseStatement;
    @XmlElement(name = "DiagnosticOrder")
    protected DiagnosticOrder diagnosticOrder;
    @XmlElement(name = "DiagnosticReport")
    protected DiagnosticReport diagnosticReport;
    @XmlElement(name = "DocumentManifest")
    protected DocumentManifest documentManifest;
    @XmlElement(name = "DocumentReference")
    protected DocumentReference documentReference;
    @XmlElement(name = "EligibilityRequest")
    protected EligibilityRequest eligibilityRequest;
    @XmlElement(name = "EligibilityResponse")
    protected EligibilityResponse eligibilityResponse;
    // Encounter sits in the middle of the sequence. In XML output its element follows
    // EnrollmentResponse-free ordering exactly as listed, after EligibilityResponse and before
    // EnrollmentRequest.
    @XmlElement(name = "Encounter")
    protected Encounter encounter;
    @XmlElement(name = "EnrollmentRequest")
    protected EnrollmentRequest enrollmentRequest;
    @XmlElement(name = "EnrollmentResponse")
    protected EnrollmentResponse enrollmentResponse;
    @XmlElement(name = "EpisodeOfCare")
    protected EpisodeOfCare episodeOfCare;
    @XmlElement(name = "ExpansionProfile")
    protected ExpansionProfile expansionProfile;
    @XmlElement(name = "ExplanationOfBenefit")
    protected ExplanationOfBenefit explanationOfBenefit;
    @XmlElement(name = "FamilyMemberHistory")
    protected FamilyMemberHistory familyMemberHistory;
    @XmlElement(name = "Flag")
    protected Flag flag;
    @XmlElement(name = "Goal")
    protected Goal goal;
    @XmlElement(name = "Group")
    protected Group group;
    @XmlElement(name = "GuidanceResponse")
    protected GuidanceResponse guidanceResponse;
    @XmlElement(name = "HealthcareService")
    protected HealthcareService healthcareService;
    @XmlElement(name = "ImagingExcerpt")
    protected ImagingExcerpt imagingExcerpt;
    @XmlElement(name = "ImagingObjectSelection")
    protected ImagingObjectSelection imagingObjectSelection;
    @XmlElement(name = "ImagingStudy")
    protected ImagingStudy imagingStudy;
    @XmlElement(name = "Immunization")
    protected Immunization immunization;
    @XmlElement(name = "ImmunizationRecommendation")
    protected ImmunizationRecommendation immunizationRecommendation;
    @XmlElement(name = "ImplementationGuide")
    protected ImplementationGuide implementationGuide;
    @XmlElement(name = "Library")
    protected Library library;
    @XmlElement(name = "Linkage")
    protected Linkage linkage;
    // List resolves to a type in org.hl7.fhir, not java.util.List, because java.util.Collection is
    // the only type imported from java.util. A single-type import of java.util.List added to this
    // file would take precedence and silently change the type of this field and of getList,
    // setList and withList.
    @XmlElement(name = "List")
    protected List list;
    @XmlElement(name = "Location")
    protected Location location;
    @XmlElement(name = "Measure")
    protected Measure measure;
    @XmlElement(name = "MeasureReport")
    protected MeasureReport measureReport;
    @XmlElement(name = "Media")
    protected Media media;
    @XmlElement(name = "Medication")
    protected Medication medication;
    @XmlElement(name = "MedicationAdministration")
    protected MedicationAdministration medicationAdministration;
    @XmlElement(name = "MedicationDispense")
    protected MedicationDispense medicationDispense;
    @XmlElement(name = "MedicationOrder")
    protected MedicationOrder medicationOrder;
    @XmlElement(name = "MedicationStatement")
    protected MedicationStatement medicationStatement;
    @XmlElement(name = "MessageHeader")
    protected MessageHeader messageHeader;
    @XmlElement(name = "ModuleDefinition")
    protected ModuleDefinition moduleDefinition;
    @XmlElement(name = "NamingSystem")
    protected NamingSystem namingSystem;
    @XmlElement(name = "NutritionOrder")
    protected NutritionOrder nutritionOrder;
    // Like every slot, Observation is independent of the others. Setting it leaves Patient or any
    // other slot exactly as it was.
    @XmlElement(name = "Observation")
    protected Observation observation;
    @XmlElement(name = "OperationDefinition")
    protected OperationDefinition operationDefinition;
    @XmlElement(name = "OperationOutcome")
    protected OperationOutcome operationOutcome;
    @XmlElement(name = "Order")
    protected Order order;
    @XmlElement(name = "OrderResponse")
    protected OrderResponse orderResponse;
    @XmlElement(name = "OrderSet")
    protected OrderSet orderSet;
    @XmlElement(name = "Organization")
    protected Organization organization;
    // Parameters is compared, hashed and printed as a plain slot value. Nothing here treats it
    // differently from the resource slots around it.
    @XmlElement(name = "Parameters")
    protected Parameters parameters;
    // Setting Patient does not clear any other slot. A container can therefore carry a Patient and
    // an Observation together, and equals, hashCode and toString then take both into account.
    @XmlElement(name = "Patient")
    protected Patient patient;
    @XmlElement(name = "PaymentNotice")
    protected PaymentNotice paymentNotice;
    @XmlElement(name = "PaymentReconciliation")
    protected PaymentReconciliation paymentReconciliation;
    @XmlElement(name = "Person")
    protected Person person;
    @XmlElement(name = "Practitioner")
    protected Practitioner practitioner;
    @XmlElement(name = "PractitionerRole")
    protected PractitionerRole practitionerRole;
    @XmlElement(name = "Procedure")
    protected Procedure procedure;
    @XmlElement(name = "ProcedureRequest")
    protected ProcedureRequest procedureRequest;
    @XmlElement(name = "ProcessRequest")
    protected ProcessRequest processRequest;
    @XmlElement(name = "ProcessResponse")
    protected ProcessResponse processResponse;
    @XmlElement(name = "Protocol")
    protected Protocol protocol;
    @XmlElement(name = "Provenance")
    protected Provenance provenance;
    @XmlElement(name = "Questionnaire")
    protected Questionnaire questionnaire;
    @XmlElement(name = "QuestionnaireResponse")
    protected QuestionnaireResponse questionnaireResponse;
    @XmlElement(name = "ReferralRequest")
    protected ReferralRequest referralRequest;
    @XmlElement(name = "RelatedPerson")
    protected RelatedPerson relatedPerson;
    @XmlElement(name = "RiskAssessment")
    protected RiskAssessment riskAssessment;
    @XmlElement(name = "Schedule")
    protected Schedule schedule;
    @XmlElement(name = "SearchParameter")
    protected SearchParameter searchParameter;
    @XmlElement(name = "Sequence")
    protected Sequence sequence;
    @XmlElement(name = "Slot")
    protected Slot slot;
    @XmlElement(name = "Specimen")
    protected Specimen specimen;
    @XmlElement(name = "StructureDefinition")
    protected StructureDefinition structureDefinition;
    @XmlElement(name = "StructureMap")
    protected StructureMap structureMap;
    @XmlElement(name = "Subscription")
    protected Subscription subscription;
    @XmlElement(name = "Substance")
    protected Substance substance;
    @XmlElement(name = "SupplyDelivery")
    protected SupplyDelivery supplyDelivery;
    @XmlElement(name = "SupplyRequest")
    protected SupplyRequest supplyRequest;
    @XmlElement(name = "Task")
    protected Task task;
    @XmlElement(name = "TestScript")
    protected TestScript testScript;
    @XmlElement(name = "ValueSet")
    protected ValueSet valueSet;
    @XmlElement(name = "VisionPrescription")
    protected VisionPrescription visionPrescription;
    // AllergyIntolerance is listed last in propOrder, after VisionPrescription, which breaks the
    // alphabetical run, so it is marshalled last. The field, accessor, equals, hashCode and
    // appendFields sequences all keep it last as well.
    @XmlElement(name = "AllergyIntolerance")
    protected AllergyIntolerance allergyIntolerance;

    // Returns the stored reference itself rather than a copy. Changes made through the returned
    // Account are therefore seen by this container, by its equals result and by its hash.
    public Account getAccount() {
        return account;
    }

    // Stores the argument as given, with no copy, no validation and no effect on other slots.
    // Later changes to the passed Account object stay visible through this container.
    public void setAccount(Account value) {
        this.account = value;
    }

    // equals, hashCode and appendFields read slots through getters like this one rather than
    // through the field. A subclass that overrides getAppointment changes what is compared, hashed
    // and printed, while JAXB, using field access, still sees the raw field.
    public Appointment getAppointment() {
        return appointment;
    }

    // Passing null empties the Appointment slot. On marshalling an empty slot produces no element,
    // and in equals it is compared against the other side's Appointment under the strategy's rules
    // for null.
    public void setAppointment(Appointment value) {
        this.appointment = value;
    }

    // Returns null until an AppointmentResponse has been set or unmarshalled. Nothing records
    // which slot is in use, so a caller looking for the held resource has to test the getters one
    // by one.
    public AppointmentResponse getAppointmentResponse() {
        return appointmentResponse;
    }

    // Overwrites any earlier AppointmentResponse without notice, and the previous object is
    // dropped from this container.
    public void setAppointmentResponse(AppointmentResponse value) {
        this.appointmentResponse = value;
    }

    public AuditEvent getAuditEvent() {
        return auditEvent;
    }

    // Changing a slot changes the hash computed from it. A container altered after being added to
    // a hash-based set, or used as a map key, is then looked up under a different hash than the
    // one it was stored with.
    public void setAuditEvent(AuditEvent value) {
        this.auditEvent = value;
    }

    public Basic getBasic() {
        return basic;
    }

    public void setBasic(Basic value) {
        this.basic = value;
    }

    public Binary getBinary() {
        return binary;
    }

    public void setBinary(Binary value) {
        this.binary = value;
    }

    public BodySite getBodySite() {
        return bodySite;
    }

    public void setBodySite(BodySite value) {
        this.bodySite = value;
    }

    // A plain field read with no lazy creation. An empty Bundle slot yields null, so callers must
    // check before dereferencing.
    public Bundle getBundle() {
        return bundle;
    }

    // Replaces the Bundle reference only. Other slots and the Bundle object previously held are
    // left untouched.
    public void setBundle(Bundle value) {
        this.bundle = value;
    }

    public CarePlan getCarePlan() {
        return carePlan;
    }

    public void setCarePlan(CarePlan value) {
        this.carePlan = value;
    }

    public CareTeam getCareTeam() {
        return careTeam;
    }

    public void setCareTeam(CareTeam value) {
        this.careTeam = value;
    }

    public Claim getClaim() {
        return claim;
    }

    public void setClaim(Claim value) {
        this.claim = value;
    }

    public ClaimResponse getClaimResponse() {
        return claimResponse;
    }

    public void setClaimResponse(ClaimResponse value) {
        this.claimResponse = value;
    }

    public ClinicalImpression getClinicalImpression() {
        return clinicalImpression;
    }

    public void setClinicalImpression(ClinicalImpression value) {
        this.clinicalImpression = value;
    }

    public CodeSystem getCodeSystem() {
        return codeSystem;
    }

    public void setCodeSystem(CodeSystem value) {
        this.codeSystem = value;
    }

    public Communication getCommunication() {
        return communication;
    }

    public void setCommunication(Communication value) {
        this.communication = value;
    }

    public CommunicationRequest getCommunicationRequest() {
        return communicationRequest;
    }

    public void setCommunicationRequest(CommunicationRequest value) {
        this.communicationRequest = value;
    }

    public CompartmentDefinition getCompartmentDefinition() {
        return compartmentDefinition;
    }

    public void setCompartmentDefinition(CompartmentDefinition value) {
        this.compartmentDefinition = value;
    }

    public Composition getComposition() {
        return composition;
    }

    public void setComposition(Composition value) {
        this.composition = value;
    }

    public ConceptMap getConceptMap() {
        return conceptMap;
    }

    public void setConceptMap(ConceptMap value) {
        this.conceptMap = value;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition value) {
        this.condition = value;
    }

    public Conformance getConformance() {
        return conformance;
    }

    // A null argument is accepted and simply empties the Conformance slot. No exception is raised.
    public void setConformance(Conformance value) {
        this.conformance = value;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract value) {
        this.contract = value;
    }

    public Coverage getCoverage() {
        return coverage;
    }

    public void setCoverage(Coverage value) {
        this.coverage = value;
    }

    public DataElement getDataElement() {
        return dataElement;
    }

    public void setDataElement(DataElement value) {
        this.dataElement = value;
    }

    public DecisionSupportRule getDecisionSupportRule() {
        return decisionSupportRule;
    }

    public void setDecisionSupportRule(DecisionSupportRule value) {
        this.decisionSupportRule = value;
    }

    public DecisionSupportServiceModule getDecisionSupportServiceModule() {
        return decisionSupportServiceModule;
    }

    public void setDecisionSupportServiceModule(DecisionSupportServiceModule value) {
        this.decisionSupportServiceModule = value;
    }

    public DetectedIssue getDetectedIssue() {
        return detectedIssue;
    }

    public void setDetectedIssue(DetectedIssue value) {
        this.detectedIssue = value;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device value) {
        this.device = value;
    }

    public DeviceComponent getDeviceComponent() {
        return deviceComponent;
    }

    public void setDeviceComponent(DeviceComponent value) {
        this.deviceComponent = value;
    }

    public DeviceMetric getDeviceMetric() {
        return deviceMetric;
    }

    public void setDeviceMetric(DeviceMetric value) {
        this.deviceMetric = value;
    }

    public DeviceUseRequest getDeviceUseRequest() {
        return deviceUseRequest;
    }

    public void setDeviceUseRequest(DeviceUseRequest value) {
        this.deviceUseRequest = value;
    }

    public DeviceUseStatement getDeviceUseStatement() {
        return deviceUseStatement;
    }

    public void setDeviceUseStatement(DeviceUseStatement value) {
        this.deviceUseStatement = value;
    }

    public DiagnosticOrder getDiagnosticOrder() {
        return diagnosticOrder;
    }

    public void setDiagnosticOrder(DiagnosticOrder value) {
        this.diagnosticOrder = value;
    }

    public DiagnosticReport getDiagnosticReport() {
        return diagnosticReport;
    }

    public void setDiagnosticReport(DiagnosticReport value) {
        this.diagnosticReport = value;
    }

    public DocumentManifest getDocumentManifest() {
        return documentManifest;
    }

    public void setDocumentManifest(DocumentManifest value) {
        this.documentManifest = value;
    }

    public DocumentReference getDocumentReference() {
        return documentReference;
    }

    public void setDocumentReference(DocumentReference value) {
        this.documentReference = value;
    }

    public EligibilityRequest getEligibilityRequest() {
        return eligibilityRequest;
    }

    public void setEligibilityRequest(EligibilityRequest value) {
        this.eligibilityRequest = value;
    }

    public EligibilityResponse getEligibilityResponse() {
        return eligibilityResponse;
    }

    public void setEligibilityResponse(EligibilityResponse value) {
        this.eligibilityResponse = value;
    }

    // Reads the same field that JAXB fills during unmarshalling, so after reading a document that
    // has an Encounter element this returns that object.
    public Encounter getEncounter() {
        return encounter;
    }

    // An Encounter set here is written by JAXB at its propOrder position on the next marshal,
    // regardless of when in the call sequence it was set.
    public void setEncounter(Encounter value) {
        this.encounter = value;
    }

    public EnrollmentRequest getEnrollmentRequest() {
        return enrollmentRequest;
    }

    public void setEnrollmentRequest(EnrollmentRequest value) {
        this.enrollmentRequest = value;
    }

    public EnrollmentResponse getEnrollmentResponse() {
        return enrollmentResponse;
    }

    public void setEnrollmentResponse(EnrollmentResponse value) {
        this.enrollmentResponse = value;
    }

    public EpisodeOfCare getEpisodeOfCare() {
        return episodeOfCare;
    }

    public void setEpisodeOfCare(EpisodeOfCare value) {
        this.episodeOfCare = value;
    }

    public ExpansionProfile getExpansionProfile() {
        return expansionProfile;
    }

    public void setExpansionProfile(ExpansionProfile value) {
        this.expansionProfile = value;
    }

    public ExplanationOfBenefit getExplanationOfBenefit() {
        return explanationOfBenefit;
    }

    public void setExplanationOfBenefit(ExplanationOfBenefit value) {
        this.explanationOfBenefit = value;
    }

    public FamilyMemberHistory getFamilyMemberHistory() {
        return familyMemberHistory;
    }

    public void setFamilyMemberHistory(FamilyMemberHistory value) {
        this.familyMemberHistory = value;
    }

    public Flag getFlag() {
        return flag;
    }

    public void setFlag(Flag value) {
        this.flag = value;
    }

    public Goal getGoal() {
        return goal;
    }

    public void setGoal(Goal value) {
        this.goal = value;
    }

    public Group getGroup() {
        return group;
    }

    // Group here is the same-package type. The slot accepts only that class or its subclasses.
    public void setGroup(Group value) {
        this.group = value;
    }

    public GuidanceResponse getGuidanceResponse() {
        return guidanceResponse;
    }

    public void setGuidanceResponse(GuidanceResponse value) {
        this.guidanceResponse = value;
    }

    public HealthcareService getHealthcareService() {
        return healthcareService;
    }

    public void setHealthcareService(HealthcareService value) {
        this.healthcareService = value;
    }

    public ImagingExcerpt getImagingExcerpt() {
        return imagingExcerpt;
    }

    public void setImagingExcerpt(ImagingExcerpt value) {
        this.imagingExcerpt = value;
    }

    public ImagingObjectSelection getImagingObjectSelection() {
        return imagingObjectSelection;
    }

    public void setImagingObjectSelection(ImagingObjectSelection value) {
        this.imagingObjectSelection = value;
    }

    public ImagingStudy getImagingStudy() {
        return imagingStudy;
    }

    public void setImagingStudy(ImagingStudy value) {
        this.imagingStudy = value;
    }

    public Immunization getImmunization() {
        return immunization;
    }

    public void setImmunization(Immunization value) {
        this.immunization = value;
    }

    public ImmunizationRecommendation getImmunizationRecommendation() {
        return immunizationRecommendation;
    }

    public void setImmunizationRecommendation(ImmunizationRecommendation value) {
        this.immunizationRecommendation = value;
    }

    public ImplementationGuide getImplementationGuide() {
        return implementationGuide;
    }

    public void setImplementationGuide(ImplementationGuide value) {
        this.implementationGuide = value;
    }

    public Library getLibrary() {
        return library;
    }

    public void setLibrary(Library value) {
        this.library = value;
    }

    public Linkage getLinkage() {
        return linkage;
    }

    public void setLinkage(Linkage value) {
        this.linkage = value;
    }

    // The return type is the same-package List, so a caller that has also imported java.util.List
    // must qualify one of the two names.
    public List getList() {
        return list;
    }

    // Accepts only the same-package List type. Passing a java.util.List does not compile.
    public void setList(List value) {
        this.list = value;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location value) {
        this.location = value;
    }

    public Measure getMeasure() {
        return measure;
    }

    public void setMeasure(Measure value) {
        this.measure = value;
    }

    public MeasureReport getMeasureReport() {
        return measureReport;
    }

    public void setMeasureReport(MeasureReport value) {
        this.measureReport = value;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media value) {
        this.media = value;
    }

    public Medication getMedication() {
        return medication;
    }

    public void setMedication(Medication value) {
        this.medication = value;
    }

    public MedicationAdministration getMedicationAdministration() {
        return medicationAdministration;
    }

    public void setMedicationAdministration(MedicationAdministration value) {
        this.medicationAdministration = value;
    }

    public MedicationDispense getMedicationDispense() {
        return medicationDispense;
    }

    public void setMedicationDispense(MedicationDispense value) {
        this.medicationDispense = value;
    }

    public MedicationOrder getMedicationOrder() {
        return medicationOrder;
    }

    public void setMedicationOrder(MedicationOrder value) {
        this.medicationOrder = value;
    }

    public MedicationStatement getMedicationStatement() {
        return medicationStatement;
    }

    public void setMedicationStatement(MedicationStatement value) {
        this.medicationStatement = value;
    }

    public MessageHeader getMessageHeader() {
        return messageHeader;
    }

    public void setMessageHeader(MessageHeader value) {
        this.messageHeader = value;
    }

    public ModuleDefinition getModuleDefinition() {
        return moduleDefinition;
    }

    public void setModuleDefinition(ModuleDefinition value) {
        this.moduleDefinition = value;
    }

    public NamingSystem getNamingSystem() {
        return namingSystem;
    }

    public void setNamingSystem(NamingSystem value) {
        this.namingSystem = value;
    }

    public NutritionOrder getNutritionOrder() {
        return nutritionOrder;
    }

    public void setNutritionOrder(NutritionOrder value) {
        this.nutritionOrder = value;
    }

    // Used by equals, hashCode and appendFields at the Observation step of each walk, between
    // NutritionOrder and OperationDefinition.
    public Observation getObservation() {
        return observation;
    }

    public void setObservation(Observation value) {
        this.observation = value;
    }

    public OperationDefinition getOperationDefinition() {
        return operationDefinition;
    }

    public void setOperationDefinition(OperationDefinition value) {
        this.operationDefinition = value;
    }

    public OperationOutcome getOperationOutcome() {
        return operationOutcome;
    }

    public void setOperationOutcome(OperationOutcome value) {
        this.operationOutcome = value;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order value) {
        this.order = value;
    }

    public OrderResponse getOrderResponse() {
        return orderResponse;
    }

    public void setOrderResponse(OrderResponse value) {
        this.orderResponse = value;
    }

    public OrderSet getOrderSet() {
        return orderSet;
    }

    public void setOrderSet(OrderSet value) {
        this.orderSet = value;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization value) {
        this.organization = value;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters value) {
        this.parameters = value;
    }

    // Returns null for an empty slot and never builds a Patient on demand. Callers must test the
    // result before using it.
    public Patient getPatient() {
        return patient;
    }

    // Stores the reference without copying, so two containers given the same Patient object share
    // it. A change made through either container is visible in both.
    public void setPatient(Patient value) {
        this.patient = value;
    }

    public PaymentNotice getPaymentNotice() {
        return paymentNotice;
    }

    public void setPaymentNotice(PaymentNotice value) {
        this.paymentNotice = value;
    }

    public PaymentReconciliation getPaymentReconciliation() {
        return paymentReconciliation;
    }

    public void setPaymentReconciliation(PaymentReconciliation value) {
        this.paymentReconciliation = value;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person value) {
        this.person = value;
    }

    public Practitioner getPractitioner() {
        return practitioner;
    }

    public void setPractitioner(Practitioner value) {
        this.practitioner = value;
    }

    public PractitionerRole getPractitionerRole() {
        return practitionerRole;
    }

    public void setPractitionerRole(PractitionerRole value) {
        this.practitionerRole = value;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    public void setProcedure(Procedure value) {
        this.procedure = value;
    }

    public ProcedureRequest getProcedureRequest() {
        return procedureRequest;
    }

    public void setProcedureRequest(ProcedureRequest value) {
        this.procedureRequest = value;
    }

    public ProcessRequest getProcessRequest() {
        return processRequest;
    }

    public void setProcessRequest(ProcessRequest value) {
        this.processRequest = value;
    }

    public ProcessResponse getProcessResponse() {
        return processResponse;
    }

    public void setProcessResponse(ProcessResponse value) {
        this.processResponse = value;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol value) {
        this.protocol = value;
    }

    public Provenance getProvenance() {
        return provenance;
    }

    public void setProvenance(Provenance value) {
        this.provenance = value;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire value) {
        this.questionnaire = value;
    }

    public QuestionnaireResponse getQuestionnaireResponse() {
        return questionnaireResponse;
    }

    public void setQuestionnaireResponse(QuestionnaireResponse value) {
        this.questionnaireResponse = value;
    }

    public ReferralRequest getReferralRequest() {
        return referralRequest;
    }

    public void setReferralRequest(ReferralRequest value) {
        this.referralRequest = value;
    }

    public RelatedPerson getRelatedPerson() {
        return relatedPerson;
    }

    public void setRelatedPerson(RelatedPerson value) {
        this.relatedPerson = value;
    }

    public RiskAssessment getRiskAssessment() {
        return riskAssessment;
    }

    public void setRiskAssessment(RiskAssessment value) {
        this.riskAssessment = value;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule value) {
        this.schedule = value;
    }

    public SearchParameter getSearchParameter() {
        return searchParameter;
    }

    public void setSearchParameter(SearchParameter value) {
        this.searchParameter = value;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public void setSequence(Sequence value) {
        this.sequence = value;
    }

    public Slot getSlot() {
        return slot;
    }

    public void setSlot(Slot value) {
        this.slot = value;
    }

    public Specimen getSpecimen() {
        return specimen;
    }

    public void setSpecimen(Specimen value) {
        this.specimen = value;
    }

    public StructureDefinition getStructureDefinition() {
        return structureDefinition;
    }

    public void setStructureDefinition(StructureDefinition value) {
        this.structureDefinition = value;
    }

    public StructureMap getStructureMap() {
        return structureMap;
    }

    public void setStructureMap(StructureMap value) {
        this.structureMap = value;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription value) {
        this.subscription = value;
    }

    public Substance getSubstance() {
        return substance;
    }

    public void setSubstance(Substance value) {
        this.substance = value;
    }

    public SupplyDelivery getSupplyDelivery() {
        return supplyDelivery;
    }

    public void setSupplyDelivery(SupplyDelivery value) {
        this.supplyDelivery = value;
    }

    public SupplyRequest getSupplyRequest() {
        return supplyRequest;
    }

    public void setSupplyRequest(SupplyRequest value) {
        this.supplyRequest = value;
    }

    public Task getTask() {
        return task;
    }

    // A Task set here replaces any earlier one. Clearing it requires an explicit null.
    public void setTask(Task value) {
        this.task = value;
    }

    public TestScript getTestScript() {
        return testScript;
    }

    public void setTestScript(TestScript value) {
        this.testScript = value;
    }

    public ValueSet getValueSet() {
        return valueSet;
    }

    public void setValueSet(ValueSet value) {
        this.valueSet = value;
    }

    public VisionPrescription getVisionPrescription() {
        return visionPrescription;
    }

    public void setVisionPrescription(VisionPrescription value) {
        this.visionPrescription = value;
    }

    // Read last by equals, hashCode and appendFields. A difference here is found by equals only
    // after every other slot compared equal.
    public AllergyIntolerance getAllergyIntolerance() {
        return allergyIntolerance;
    }

    // Assigning here does not change the output order. AllergyIntolerance stays last in the
    // marshalled output wherever setAllergyIntolerance appears in the call sequence.
    public void setAllergyIntolerance(AllergyIntolerance value) {
        this.allergyIntolerance = value;
    }

    // Chaining form of setAccount that goes through the setter rather than the field, so a
    // subclass override of setAccount also runs here. It returns this same instance, not a copy,
    // so a chain such as new ResourceContainer().withAccount(a).withPatient(p) fills two slots of
    // one object.
    public ResourceContainer withAccount(Account value) {
        setAccount(value);
        // Returning this lets the next with-call act on the same container. The method produces no
        // other result.
        return this;
    }

    // Mutates the receiver, so calling it on a container shared between holders changes that
    // container for all of them.
    public ResourceContainer withAppointment(Appointment value) {
        setAppointment(value);
        return this;
    }

    public ResourceContainer withAppointmentResponse(AppointmentResponse value) {
        setAppointmentResponse(value);
        return this;
    }

    public ResourceContainer withAuditEvent(AuditEvent value) {
        setAuditEvent(value);
        return this;
    }

    public ResourceContainer withBasic(Basic value) {
        setBasic(value);
        return this;
    }

    public ResourceContainer withBinary(Binary value) {
        setBinary(value);
        return this;
    }

    public ResourceContainer withBodySite(BodySite value) {
        setBodySite(value);
        return this;
    }

    // withBundle(null) is allowed and clears the Bundle slot while keeping the chain going.
    public ResourceContainer withBundle(Bundle value) {
        setBundle(value);
        return this;
    }

    public ResourceContainer withCarePlan(CarePlan value) {
        setCarePlan(value);
        return this;
    }

    public ResourceContainer withCareTeam(CareTeam value) {
        setCareTeam(value);
        return this;
    }

    public ResourceContainer withClaim(Claim value) {
        setClaim(value);
        return this;
    }

    public ResourceContainer withClaimResponse(ClaimResponse value) {
        setClaimResponse(value);
        return this;
    }

    public ResourceContainer withClinicalImpression(ClinicalImpression value) {
        setClinicalImpression(value);
        return this;
    }

    public ResourceContainer withCodeSystem(CodeSystem value) {
        setCodeSystem(value);
        return this;
    }

    public ResourceContainer withCommunication(Communication value) {
        setCommunication(value);
        return this;
    }

    public ResourceContainer withCommunicationRequest(CommunicationRequest value) {
        setCommunicationRequest(value);
        return this;
    }

    public ResourceContainer withCompartmentDefinition(CompartmentDefinition value) {
        setCompartmentDefinition(value);
        return this;
    }

    public ResourceContainer withComposition(Composition value) {
        setComposition(value);
        return this;
    }

    public ResourceContainer withConceptMap(ConceptMap value) {
        setConceptMap(value);
        return this;
    }

    public ResourceContainer withCondition(Condition value) {
        setCondition(value);
        return this;
    }

    public ResourceContainer withConformance(Conformance value) {
        setConformance(value);
        return this;
    }

    public ResourceContainer withContract(Contract value) {
        setContract(value);
        return this;
    }

    public ResourceContainer withCoverage(Coverage value) {
        setCoverage(value);
        return this;
    }

    public ResourceContainer withDataElement(DataElement value) {
        setDataElement(value);
        return this;
    }

    public ResourceContainer withDecisionSupportRule(DecisionSupportRule value) {
        setDecisionSupportRule(value);
        return this;
    }

    public ResourceContainer withDecisionSupportServiceModule(DecisionSupportServiceModule value) {
        setDecisionSupportServiceModule(value);
        return this;
    }

    public ResourceContainer withDetectedIssue(DetectedIssue value) {
        setDetectedIssue(value);
        return this;
    }

    public ResourceContainer withDevice(Device value) {
        setDevice(value);
        return this;
    }

    public ResourceContainer withDeviceComponent(DeviceComponent value) {
        setDeviceComponent(value);
        return this;
    }

    public ResourceContainer withDeviceMetric(DeviceMetric value) {
        setDeviceMetric(value);
        return this;
    }

    public ResourceContainer withDeviceUseRequest(DeviceUseRequest value) {
        setDeviceUseRequest(value);
        return this;
    }

    public ResourceContainer withDeviceUseStatement(DeviceUseStatement value) {
        setDeviceUseStatement(value);
        return this;
    }

    public ResourceContainer withDiagnosticOrder(DiagnosticOrder value) {
        setDiagnosticOrder(value);
        return this;
    }

    public ResourceContainer withDiagnosticReport(DiagnosticReport value) {
        setDiagnosticReport(value);
        return this;
    }

    public ResourceContainer withDocumentManifest(DocumentManifest value) {
        setDocumentManifest(value);
        return this;
    }

    public ResourceContainer withDocumentReference(DocumentReference value) {
        setDocumentReference(value);
        return this;
    }

    public ResourceContainer withEligibilityRequest(EligibilityRequest value) {
        setEligibilityRequest(value);
        return this;
    }

    public ResourceContainer withEligibilityResponse(EligibilityResponse value) {
        setEligibilityResponse(value);
        return this;
    }

    // Because it delegates to setEncounter, a subclass that adds checks to the setter applies them
    // to chained calls as well.
    public ResourceContainer withEncounter(Encounter value) {
        setEncounter(value);
        return this;
    }

    public ResourceContainer withEnrollmentRequest(EnrollmentRequest value) {
        setEnrollmentRequest(value);
        return this;
    }

    public ResourceContainer withEnrollmentResponse(EnrollmentResponse value) {
        setEnrollmentResponse(value);
        return this;
    }

    public ResourceContainer withEpisodeOfCare(EpisodeOfCare value) {
        setEpisodeOfCare(value);
        return this;
    }

    public ResourceContainer withExpansionProfile(ExpansionProfile value) {
        setExpansionProfile(value);
        return this;
    }

    public ResourceContainer withExplanationOfBenefit(ExplanationOfBenefit value) {
        setExplanationOfBenefit(value);
        return this;
    }

    public ResourceContainer withFamilyMemberHistory(FamilyMemberHistory value) {
        setFamilyMemberHistory(value);
        return this;
    }

    public ResourceContainer withFlag(Flag value) {
        setFlag(value);
        return this;
    }

    public ResourceContainer withGoal(Goal value) {
        setGoal(value);
        return this;
    }

    public ResourceContainer withGroup(Group value) {
        setGroup(value);
        return this;
    }

    public ResourceContainer withGuidanceResponse(GuidanceResponse value) {
        setGuidanceResponse(value);
        return this;
    }

    public ResourceContainer withHealthcareService(HealthcareService value) {
        setHealthcareService(value);
        return this;
    }

    public ResourceContainer withImagingExcerpt(ImagingExcerpt value) {
        setImagingExcerpt(value);
        return this;
    }

    public ResourceContainer withImagingObjectSelection(ImagingObjectSelection value) {
        setImagingObjectSelection(value);
        return this;
    }

    public ResourceContainer withImagingStudy(ImagingStudy value) {
        setImagingStudy(value);
        return this;
    }

    public ResourceContainer withImmunization(Immunization value) {
        setImmunization(value);
        return this;
    }

    public ResourceContainer withImmunizationRecommendation(ImmunizationRecommendation value) {
        setImmunizationRecommendation(value);
        return this;
    }

    public ResourceContainer withImplementationGuide(ImplementationGuide value) {
        setImplementationGuide(value);
        return this;
    }

    public ResourceContainer withLibrary(Library value) {
        setLibrary(value);
        return this;
    }

    public ResourceContainer withLinkage(Linkage value) {
        setLinkage(value);
        return this;
    }

    // Takes the same-package List type, as setList does, so chained calls cannot pass a
    // java.util.List.
    public ResourceContainer withList(List value) {
        setList(value);
        return this;
    }

    public ResourceContainer withLocation(Location value) {
        setLocation(value);
        return this;
    }

    public ResourceContainer withMeasure(Measure value) {
        setMeasure(value);
        return this;
    }

    public ResourceContainer withMeasureReport(MeasureReport value) {
        setMeasureReport(value);
        return this;
    }

    public ResourceContainer withMedia(Media value) {
        setMedia(value);
        return this;
    }

    public ResourceContainer withMedication(Medication value) {
        setMedication(value);
        return this;
    }

    public ResourceContainer withMedicationAdministration(MedicationAdministration value) {
        setMedicationAdministration(value);
        return this;
    }

    public ResourceContainer withMedicationDispense(MedicationDispense value) {
        setMedicationDispense(value);
        return this;
    }

    public ResourceContainer withMedicationOrder(MedicationOrder value) {
        setMedicationOrder(value);
        return this;
    }

    public ResourceContainer withMedicationStatement(MedicationStatement value) {
        setMedicationStatement(value);
        return this;
    }

    public ResourceContainer withMessageHeader(MessageHeader value) {
        setMessageHeader(value);
        return this;
    }

    public ResourceContainer withModuleDefinition(ModuleDefinition value) {
        setModuleDefinition(value);
        return this;
    }

    public ResourceContainer withNamingSystem(NamingSystem value) {
        setNamingSystem(value);
        return this;
    }

    public ResourceContainer withNutritionOrder(NutritionOrder value) {
        setNutritionOrder(value);
        return this;
    }

    // Fills only the Observation slot. A chain that ends with withObservation still carries every
    // slot set earlier in the chain.
    public ResourceContainer withObservation(Observation value) {
        setObservation(value);
        return this;
    }

    public ResourceContainer withOperationDefinition(OperationDefinition value) {
        setOperationDefinition(value);
        return this;
    }

    public ResourceContainer withOperationOutcome(OperationOutcome value) {
        setOperationOutcome(value);
        return this;
    }

    public ResourceContainer withOrder(Order value) {
        setOrder(value);
        return this;
    }

    public ResourceContainer withOrderResponse(OrderResponse value) {
        setOrderResponse(value);
        return this;
    }

    public ResourceContainer withOrderSet(OrderSet value) {
        setOrderSet(value);
        return this;
    }

    public ResourceContainer withOrganization(Organization value) {
        setOrganization(value);
        return this;
    }

    public ResourceContainer withParameters(Parameters value) {
        setParameters(value);
        return this;
    }

    // Setters never clear other slots, so chaining withPatient after withObservation leaves both
    // filled. To replace one resource with another, the previous slot must be set to null
    // explicitly.
    public ResourceContainer withPatient(Patient value) {
        setPatient(value);
        return this;
    }

    public ResourceContainer withPaymentNotice(PaymentNotice value) {
        setPaymentNotice(value);
        return this;
    }

    public ResourceContainer withPaymentReconciliation(PaymentReconciliation value) {
        setPaymentReconciliation(value);
        return this;
    }

    public ResourceContainer withPerson(Person value) {
        setPerson(value);
        return this;
    }

    public ResourceContainer withPractitioner(Practitioner value) {
        setPractitioner(value);
        return this;
    }

    public ResourceContainer withPractitionerRole(PractitionerRole value) {
        setPractitionerRole(value);
        return this;
    }

    public ResourceContainer withProcedure(Procedure value) {
        setProcedure(value);
        return this;
    }

    public ResourceContainer withProcedureRequest(ProcedureRequest value) {
        setProcedureRequest(value);
        return this;
    }

    public ResourceContainer withProcessRequest(ProcessRequest value) {
        setProcessRequest(value);
        return this;
    }

    public ResourceContainer withProcessResponse(ProcessResponse value) {
        setProcessResponse(value);
        return this;
    }

    public ResourceContainer withProtocol(Protocol value) {
        setProtocol(value);
        return this;
    }

    public ResourceContainer withProvenance(Provenance value) {
        setProvenance(value);
        return this;
    }

    public ResourceContainer withQuestionnaire(Questionnaire value) {
        setQuestionnaire(value);
        return this;
    }

    public ResourceContainer withQuestionnaireResponse(QuestionnaireResponse value) {
        setQuestionnaireResponse(value);
        return this;
    }

    public ResourceContainer withReferralRequest(ReferralRequest value) {
        setReferralRequest(value);
        return this;
    }

    public ResourceContainer withRelatedPerson(RelatedPerson value) {
        setRelatedPerson(value);
        return this;
    }

    public ResourceContainer withRiskAssessment(RiskAssessment value) {
        setRiskAssessment(value);
        return this;
    }

    public ResourceContainer withSchedule(Schedule value) {
        setSchedule(value);
        return this;
    }

    public ResourceContainer withSearchParameter(SearchParameter value) {
        setSearchParameter(value);
        return this;
    }

    public ResourceContainer withSequence(Sequence value) {
        setSequence(value);
        return this;
    }

    public ResourceContainer withSlot(Slot value) {
        setSlot(value);
        return this;
    }

    public ResourceContainer withSpecimen(Specimen value) {
        setSpecimen(value);
        return this;
    }

    public ResourceContainer withStructureDefinition(StructureDefinition value) {
        setStructureDefinition(value);
        return this;
    }

    public ResourceContainer withStructureMap(StructureMap value) {
        setStructureMap(value);
        return this;
    }

    public ResourceContainer withSubscription(Subscription value) {
        setSubscription(value);
        return this;
    }

    public ResourceContainer withSubstance(Substance value) {
        setSubstance(value);
        return this;
    }

    public ResourceContainer withSupplyDelivery(SupplyDelivery value) {
        setSupplyDelivery(value);
        return this;
    }

    public ResourceContainer withSupplyRequest(SupplyRequest value) {
        setSupplyRequest(value);
        return this;
    }

    public ResourceContainer withTask(Task value) {
        setTask(value);
        return this;
    }

    public ResourceContainer withTestScript(TestScript value) {
        setTestScript(value);
        return this;
    }

    public ResourceContainer withValueSet(ValueSet value) {
        setValueSet(value);
        return this;
    }

    public ResourceContainer withVisionPrescription(VisionPrescription value) {
        setVisionPrescription(value);
        return this;
    }

    // Last of the with-methods. The calls differ only in the slot they fill, so the order of calls
    // in a chain affects the resulting state only when the same slot is set twice, in which case
    // the later value wins.
    public ResourceContainer withAllergyIntolerance(AllergyIntolerance value) {
        setAllergyIntolerance(value);
        return this;
    }

    // Compares this container with object slot by slot, in propOrder sequence. It uses strategy on
    // each pair, with locators built from thisLocator and thatLocator and named after the XML
    // element, and returns false at the first pair the strategy rejects. Example: take a strategy
    // that treats two nulls as equal and a null against a non-null as different, with this holding
    // only an Observation and that holding only a Patient. The Account through NutritionOrder
    // pairs pass, the Observation pair fails, and the Patient pair is never reached.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // instanceof is false for null, so equals(null) returns false here before any getter is
        // called. It is true for subclasses of ResourceContainer, which then take part through
        // their own getters.
        if (!(object instanceof ResourceContainer)) {
            return false;
        }
        // The identity shortcut comes after the type test. Comparing a container with itself
        // returns true without walking the slots.
        if (this == object) {
            return true;
        }
        // The cast cannot fail, because the instanceof test above has already returned for every
        // other kind of object.
        final ResourceContainer that = ((ResourceContainer) object);
        {
            // Each block reads one slot from both sides through the getters into lhs and rhs
            // locals. The enclosing braces keep those locals scoped to the block, so the names do
            // not collide with the next block's.
            Account lhsAccount;
            lhsAccount = this.getAccount();
            Account rhsAccount;
            rhsAccount = that.getAccount();
            // LocatorUtils.property extends each locator with the element name and the value. A
            // strategy that reports differences can then name the slot involved, here Account. The
            // literal is the same string used for Account in hashCode and appendFields.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Account", lhsAccount), LocatorUtils.property(thatLocator, "Account", rhsAccount), lhsAccount, rhsAccount)) {
                // Returning at the first mismatch means later slots are never read. A getter in a
                // later slot that throws is not reached when an earlier slot already differs.
                return false;
            }
        }
        {
            // Reached only when the Account pair passed. The same pattern of reading this side,
            // reading that side, comparing and returning on failure repeats for every slot below.
            Appointment lhsAppointment;
            lhsAppointment = this.getAppointment();
            Appointment rhsAppointment;
            rhsAppointment = that.getAppointment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Appointment", lhsAppointment), LocatorUtils.property(thatLocator, "Appointment", rhsAppointment), lhsAppointment, rhsAppointment)) {
                return false;
            }
        }
        {
            AppointmentResponse lhsAppointmentResponse;
            lhsAppointmentResponse = this.getAppointmentResponse();
            AppointmentResponse rhsAppointmentResponse;
            rhsAppointmentResponse = that.getAppointmentResponse();
            // The comparison goes through the strategy, not ==, so two distinct
            // AppointmentResponse objects can still match if the strategy judges their contents
            // equal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "AppointmentResponse", lhsAppointmentResponse), LocatorUtils.property(thatLocator, "AppointmentResponse", rhsAppointmentResponse), lhsAppointmentResponse, rhsAppointmentResponse)) {
                return false;
            }
        }
        {
            AuditEvent lhsAuditEvent;
            lhsAuditEvent = this.getAuditEvent();
            AuditEvent rhsAuditEvent;
            rhsAuditEvent = that.getAuditEvent();
            // Both values are fetched before the call even when one or both are null. The strategy
            // receives the nulls directly and decides the outcome.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "AuditEvent", lhsAuditEvent), LocatorUtils.property(thatLocator, "AuditEvent", rhsAuditEvent), lhsAuditEvent, rhsAuditEvent)) {
                return false;
            }
        }
        {
            Basic lhsBasic;
            lhsBasic = this.getBasic();
            Basic rhsBasic;
            rhsBasic = that.getBasic();
            // thisLocator and thatLocator are extended independently, so each side's path names
            // its own value. Under equals(Object) both start as null, giving paths with no parent.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Basic", lhsBasic), LocatorUtils.property(thatLocator, "Basic", rhsBasic), lhsBasic, rhsBasic)) {
                return false;
            }
        }
        {
            Binary lhsBinary;
            lhsBinary = this.getBinary();
            Binary rhsBinary;
            rhsBinary = that.getBinary();
            // The right-hand value comes from that.getBinary(), so an overriding getter in a
            // subclass of the argument also shapes the comparison.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Binary", lhsBinary), LocatorUtils.property(thatLocator, "Binary", rhsBinary), lhsBinary, rhsBinary)) {
                return false;
            }
        }
        {
            BodySite lhsBodySite;
            lhsBodySite = this.getBodySite();
            BodySite rhsBodySite;
            rhsBodySite = that.getBodySite();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "BodySite", lhsBodySite), LocatorUtils.property(thatLocator, "BodySite", rhsBodySite), lhsBodySite, rhsBodySite)) {
                return false;
            }
        }
        {
            Bundle lhsBundle;
            lhsBundle = this.getBundle();
            Bundle rhsBundle;
            rhsBundle = that.getBundle();
            // The Bundle slot is compared as one value. Any nested comparison inside it is left to
            // the strategy and to Bundle's own behavior.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Bundle", lhsBundle), LocatorUtils.property(thatLocator, "Bundle", rhsBundle), lhsBundle, rhsBundle)) {
                return false;
            }
        }
        {
            CarePlan lhsCarePlan;
            lhsCarePlan = this.getCarePlan();
            CarePlan rhsCarePlan;
            rhsCarePlan = that.getCarePlan();
            // Example: if both containers hold CarePlan objects that the strategy rejects, this
            // returns false and the remaining slots, CareTeam through AllergyIntolerance, are
            // skipped even if they would also differ.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "CarePlan", lhsCarePlan), LocatorUtils.property(thatLocator, "CarePlan", rhsCarePlan), lhsCarePlan, rhsCarePlan)) {
                return false;
            }
        }
        {
            CareTeam lhsCareTeam;
            lhsCareTeam = this.getCareTeam();
            CareTeam rhsCareTeam;
            rhsCareTeam = that.getCareTeam();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "CareTeam", lhsCareTeam), LocatorUtils.property(thatLocator, "CareTeam", rhsCareTeam), lhsCareTeam, rhsCareTeam)) {
                return false;
            }
        }
        {
            Claim lhsClaim;
            lhsClaim = this.getClaim();
            Claim rhsClaim;
            rhsClaim = that.getClaim();
            // The block order changes only which mismatch is found first and how many getters run,
            // not the final answer, because the method returns true only when every pair passes.
            // This assumes the strategy has no side effects.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Claim", lhsClaim), LocatorUtils.property(thatLocator, "Claim", rhsClaim), lhsClaim, rhsClaim)) {
                return false;
            }
        }
        {
            ClaimResponse lhsClaimResponse;
            lhsClaimResponse = this.getClaimResponse();
            ClaimResponse rhsClaimResponse;
            rhsClaimResponse = that.getClaimResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ClaimResponse", lhsClaimResponse), LocatorUtils.property(thatLocator, "ClaimResponse", rhsClaimResponse), lhsClaimResponse, rhsClaimResponse)) {
                return false;
            }
        }
        {
            ClinicalImpression lhsClinicalImpression;
            lhsClinicalImpression = this.getClinicalImpression();
            ClinicalImpression rhsClinicalImpression;
            rhsClinicalImpression = that.getClinicalImpression();
            // lhs always comes from this and rhs from that. A strategy that treats its two
            // arguments differently therefore sees the receiver on the left.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ClinicalImpression", lhsClinicalImpression), LocatorUtils.property(thatLocator, "ClinicalImpression", rhsClinicalImpression), lhsClinicalImpression, rhsClinicalImpression)) {
                return false;
            }
        }
        {
            CodeSystem lhsCodeSystem;
            lhsCodeSystem = this.getCodeSystem();
            CodeSystem rhsCodeSystem;
            rhsCodeSystem = that.getCodeSystem();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "CodeSystem", lhsCodeSystem), LocatorUtils.property(thatLocator, "CodeSystem", rhsCodeSystem), lhsCodeSystem, rhsCodeSystem)) {
                return false;
            }
        }
        {
            Communication lhsCommunication;
            lhsCommunication = this.getCommunication();
            Communication rhsCommunication;
            rhsCommunication = that.getCommunication();
            // The property name is a string literal, so a typo would still compile. It would only
            // mislabel the Communication locator, not change which values are compared.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Communication", lhsCommunication), LocatorUtils.property(thatLocator, "Communication", rhsCommunication), lhsCommunication, rhsCommunication)) {
                return false;
            }
        }
        {
            CommunicationRequest lhsCommunicationRequest;
            lhsCommunicationRequest = this.getCommunicationRequest();
            CommunicationRequest rhsCommunicationRequest;
            rhsCommunicationRequest = that.getCommunicationRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "CommunicationRequest", lhsCommunicationRequest), LocatorUtils.property(thatLocator, "CommunicationRequest", rhsCommunicationRequest), lhsCommunicationRequest, rhsCommunicationRequest)) {
                return false;
            }
        }
        {
            CompartmentDefinition lhsCompartmentDefinition;
            lhsCompartmentDefinition = this.getCompartmentDefinition();
            CompartmentDefinition rhsCompartmentDefinition;
            rhsCompartmentDefinition = that.getCompartmentDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "CompartmentDefinition", lhsCompartmentDefinition), LocatorUtils.property(thatLocator, "CompartmentDefinition", rhsCompartmentDefinition), lhsCompartmentDefinition, rhsCompartmentDefinition)) {
                return false;
            }
        }
        {
            Composition lhsComposition;
            lhsComposition = this.getComposition();
            Composition rhsComposition;
            rhsComposition = that.getComposition();
            // Reached after every slot from Account to CompartmentDefinition has passed. A
            // container that differs only in Composition pays for all of those comparisons first.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Composition", lhsComposition), LocatorUtils.property(thatLocator, "Composition", rhsComposition), lhsComposition, rhsComposition)) {
                return false;
            }
        }
        {
            ConceptMap lhsConceptMap;
            lhsConceptMap = this.getConceptMap();
            ConceptMap rhsConceptMap;
            rhsConceptMap = that.getConceptMap();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ConceptMap", lhsConceptMap), LocatorUtils.property(thatLocator, "ConceptMap", rhsConceptMap), lhsConceptMap, rhsConceptMap)) {
                return false;
            }
        }
        {
            Condition lhsCondition;
            lhsCondition = this.getCondition();
            Condition rhsCondition;
            rhsCondition = that.getCondition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Condition", lhsCondition), LocatorUtils.property(thatLocator, "Condition", rhsCondition), lhsCondition, rhsCondition)) {
                return false;
            }
        }
        {
            Conformance lhsConformance;
            lhsConformance = this.getConformance();
            Conformance rhsConformance;
            rhsConformance = that.getConformance();
            // Conformance is compared in the same position it holds in propOrder, between
            // Condition and Contract.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Conformance", lhsConformance), LocatorUtils.property(thatLocator, "Conformance", rhsConformance), lhsConformance, rhsConformance)) {
                return false;
            }
        }
        {
            Contract lhsContract;
            lhsContract = this.getContract();
            Contract rhsContract;
            rhsContract = that.getContract();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Contract", lhsContract), LocatorUtils.property(thatLocator, "Contract", rhsContract), lhsContract, rhsContract)) {
                return false;
            }
        }
        {
            Coverage lhsCoverage;
            lhsCoverage = this.getCoverage();
            Coverage rhsCoverage;
            rhsCoverage = that.getCoverage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Coverage", lhsCoverage), LocatorUtils.property(thatLocator, "Coverage", rhsCoverage), lhsCoverage, rhsCoverage)) {
                return false;
            }
        }
        {
            DataElement lhsDataElement;
            lhsDataElement = this.getDataElement();
            DataElement rhsDataElement;
            rhsDataElement = that.getDataElement();
            // When neither container has a DataElement, both sides pass null and the result rests
            // on how the strategy treats a pair of nulls.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DataElement", lhsDataElement), LocatorUtils.property(thatLocator, "DataElement", rhsDataElement), lhsDataElement, rhsDataElement)) {
                return false;
            }
        }
        {
            DecisionSupportRule lhsDecisionSupportRule;
            lhsDecisionSupportRule = this.getDecisionSupportRule();
            DecisionSupportRule rhsDecisionSupportRule;
            rhsDecisionSupportRule = that.getDecisionSupportRule();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DecisionSupportRule", lhsDecisionSupportRule), LocatorUtils.property(thatLocator, "DecisionSupportRule", rhsDecisionSupportRule), lhsDecisionSupportRule, rhsDecisionSupportRule)) {
                return false;
            }
        }
        {
            DecisionSupportServiceModule lhsDecisionSupportServiceModule;
            lhsDecisionSupportServiceModule = this.getDecisionSupportServiceModule();
            DecisionSupportServiceModule rhsDecisionSupportServiceModule;
            rhsDecisionSupportServiceModule = that.getDecisionSupportServiceModule();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DecisionSupportServiceModule", lhsDecisionSupportServiceModule), LocatorUtils.property(thatLocator, "DecisionSupportServiceModule", rhsDecisionSupportServiceModule), lhsDecisionSupportServiceModule, rhsDecisionSupportServiceModule)) {
                return false;
            }
        }
        {
            DetectedIssue lhsDetectedIssue;
            lhsDetectedIssue = this.getDetectedIssue();
            DetectedIssue rhsDetectedIssue;
            rhsDetectedIssue = that.getDetectedIssue();
            // A subclass instance on either side passes the earlier type test. Its DetectedIssue
            // is read through whichever getter that subclass provides.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DetectedIssue", lhsDetectedIssue), LocatorUtils.property(thatLocator, "DetectedIssue", rhsDetectedIssue), lhsDetectedIssue, rhsDetectedIssue)) {
                return false;
            }
        }
        {
            Device lhsDevice;
            lhsDevice = this.getDevice();
            Device rhsDevice;
            rhsDevice = that.getDevice();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Device", lhsDevice), LocatorUtils.property(thatLocator, "Device", rhsDevice), lhsDevice, rhsDevice)) {
                return false;
            }
        }
        {
            DeviceComponent lhsDeviceComponent;
            lhsDeviceComponent = this.getDeviceComponent();
            DeviceComponent rhsDeviceComponent;
            rhsDeviceComponent = that.getDeviceComponent();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DeviceComponent", lhsDeviceComponent), LocatorUtils.property(thatLocator, "DeviceComponent", rhsDeviceComponent), lhsDeviceComponent, rhsDeviceComponent)) {
                return false;
            }
        }
        {
            DeviceMetric lhsDeviceMetric;
            lhsDeviceMetric = this.getDeviceMetric();
            DeviceMetric rhsDeviceMetric;
            rhsDeviceMetric = that.getDeviceMetric();
            // DeviceMetric and the Device slots just above are separate slots. A Device on one
            // side and a DeviceMetric on the other are never compared with each other, only each
            // with its own counterpart.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DeviceMetric", lhsDeviceMetric), LocatorUtils.property(thatLocator, "DeviceMetric", rhsDeviceMetric), lhsDeviceMetric, rhsDeviceMetric)) {
                return false;
            }
        }
        {
            DeviceUseRequest lhsDeviceUseRequest;
            lhsDeviceUseRequest = this.getDeviceUseRequest();
            DeviceUseRequest rhsDeviceUseRequest;
            rhsDeviceUseRequest = that.getDeviceUseRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DeviceUseRequest", lhsDeviceUseRequest), LocatorUtils.property(thatLocator, "DeviceUseRequest", rhsDeviceUseRequest), lhsDeviceUseRequest, rhsDeviceUseRequest)) {
                return false;
            }
        }
        {
            DeviceUseStatement lhsDeviceUseStatement;
            lhsDeviceUseStatement = this.getDeviceUseStatement();
            DeviceUseStatement rhsDeviceUseStatement;
            rhsDeviceUseStatement = that.getDeviceUseStatement();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DeviceUseStatement", lhsDeviceUseStatement), LocatorUtils.property(thatLocator, "DeviceUseStatement", rhsDeviceUseStatement), lhsDeviceUseStatement, rhsDeviceUseStatement)) {
                return false;
            }
        }
        {
            DiagnosticOrder lhsDiagnosticOrder;
            lhsDiagnosticOrder = this.getDiagnosticOrder();
            DiagnosticOrder rhsDiagnosticOrder;
            rhsDiagnosticOrder = that.getDiagnosticOrder();
            // If the strategy throws while comparing DiagnosticOrder values, the exception leaves
            // equals directly. No later slot is compared and no result is returned.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DiagnosticOrder", lhsDiagnosticOrder), LocatorUtils.property(thatLocator, "DiagnosticOrder", rhsDiagnosticOrder), lhsDiagnosticOrder, rhsDiagnosticOrder)) {
                return false;
            }
        }
        {
            DiagnosticReport lhsDiagnosticReport;
            lhsDiagnosticReport = this.getDiagnosticReport();
            DiagnosticReport rhsDiagnosticReport;
            rhsDiagnosticReport = that.getDiagnosticReport();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DiagnosticReport", lhsDiagnosticReport), LocatorUtils.property(thatLocator, "DiagnosticReport", rhsDiagnosticReport), lhsDiagnosticReport, rhsDiagnosticReport)) {
                return false;
            }
        }
        {
            DocumentManifest lhsDocumentManifest;
            lhsDocumentManifest = this.getDocumentManifest();
            DocumentManifest rhsDocumentManifest;
            rhsDocumentManifest = that.getDocumentManifest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DocumentManifest", lhsDocumentManifest), LocatorUtils.property(thatLocator, "DocumentManifest", rhsDocumentManifest), lhsDocumentManifest, rhsDocumentManifest)) {
                return false;
            }
        }
        {
            DocumentReference lhsDocumentReference;
            lhsDocumentReference = this.getDocumentReference();
            DocumentReference rhsDocumentReference;
            rhsDocumentReference = that.getDocumentReference();
            // DocumentReference is read through the getter on both sides even when the two
            // containers are the same type, keeping this block in line with hashCode and
            // appendFields.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "DocumentReference", lhsDocumentReference), LocatorUtils.property(thatLocator, "DocumentReference", rhsDocumentReference), lhsDocumentReference, rhsDocumentReference)) {
                return false;
            }
        }
        {
            EligibilityRequest lhsEligibilityRequest;
            lhsEligibilityRequest = this.getEligibilityRequest();
            EligibilityRequest rhsEligibilityRequest;
            rhsEligibilityRequest = that.getEligibilityRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "EligibilityRequest", lhsEligibilityRequest), LocatorUtils.property(thatLocator, "EligibilityRequest", rhsEligibilityRequest), lhsEligibilityRequest, rhsEligibilityRequest)) {
                return false;
            }
        }
        {
            EligibilityResponse lhsEligibilityResponse;
            lhsEligibilityResponse = this.getEligibilityResponse();
            EligibilityResponse rhsEligibilityResponse;
            rhsEligibilityResponse = that.getEligibilityResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "EligibilityResponse", lhsEligibilityResponse), LocatorUtils.property(thatLocator, "EligibilityResponse", rhsEligibilityResponse), lhsEligibilityResponse, rhsEligibilityResponse)) {
                return false;
            }
        }
        {
            Encounter lhsEncounter;
            lhsEncounter = this.getEncounter();
            Encounter rhsEncounter;
            rhsEncounter = that.getEncounter();
            // Example: both containers hold the same Encounter object and all earlier slots
            // passed. A strategy that accepts identical references lets this pair pass, and the
            // walk continues with EnrollmentRequest.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Encounter", lhsEncounter), LocatorUtils.property(thatLocator, "Encounter", rhsEncounter), lhsEncounter, rhsEncounter)) {
                return false;
            }
        }
        {
            EnrollmentRequest lhsEnrollmentRequest;
            lhsEnrollmentRequest = this.getEnrollmentRequest();
            EnrollmentRequest rhsEnrollmentRequest;
            rhsEnrollmentRequest = that.getEnrollmentRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "EnrollmentRequest", lhsEnrollmentRequest), LocatorUtils.property(thatLocator, "EnrollmentRequest", rhsEnrollmentRequest), lhsEnrollmentRequest, rhsEnrollmentRequest)) {
                return false;
            }
        }
        {
            EnrollmentResponse lhsEnrollmentResponse;
            lhsEnrollmentResponse = this.getEnrollmentResponse();
            EnrollmentResponse rhsEnrollmentResponse;
            rhsEnrollmentResponse = that.getEnrollmentResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "EnrollmentResponse", lhsEnrollmentResponse), LocatorUtils.property(thatLocator, "EnrollmentResponse", rhsEnrollmentResponse), lhsEnrollmentResponse, rhsEnrollmentResponse)) {
                return false;
            }
        }
        {
            EpisodeOfCare lhsEpisodeOfCare;
            lhsEpisodeOfCare = this.getEpisodeOfCare();
            EpisodeOfCare rhsEpisodeOfCare;
            rhsEpisodeOfCare = that.getEpisodeOfCare();
            // Slots are compared strictly by position: EpisodeOfCare on this side is checked only
            // against EpisodeOfCare on that side, never against any other slot.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "EpisodeOfCare", lhsEpisodeOfCare), LocatorUtils.property(thatLocator, "EpisodeOfCare", rhsEpisodeOfCare), lhsEpisodeOfCare, rhsEpisodeOfCare)) {
                return false;
            }
        }
        {
            ExpansionProfile lhsExpansionProfile;
            lhsExpansionProfile = this.getExpansionProfile();
            ExpansionProfile rhsExpansionProfile;
            rhsExpansionProfile = that.getExpansionProfile();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ExpansionProfile", lhsExpansionProfile), LocatorUtils.property(thatLocator, "ExpansionProfile", rhsExpansionProfile), lhsExpansionProfile, rhsExpansionProfile)) {
                return false;
            }
        }
        {
            ExplanationOfBenefit lhsExplanationOfBenefit;
            lhsExplanationOfBenefit = this.getExplanationOfBenefit();
            ExplanationOfBenefit rhsExplanationOfBenefit;
            rhsExplanationOfBenefit = that.getExplanationOfBenefit();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ExplanationOfBenefit", lhsExplanationOfBenefit), LocatorUtils.property(thatLocator, "ExplanationOfBenefit", rhsExplanationOfBenefit), lhsExplanationOfBenefit, rhsExplanationOfBenefit)) {
                return false;
            }
        }
        {
            FamilyMemberHistory lhsFamilyMemberHistory;
            lhsFamilyMemberHistory = this.getFamilyMemberHistory();
            FamilyMemberHistory rhsFamilyMemberHistory;
            rhsFamilyMemberHistory = that.getFamilyMemberHistory();
            // The strategy gets the locators as well as the values, so it can recurse into
            // FamilyMemberHistory's own fields with paths rooted at this slot.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "FamilyMemberHistory", lhsFamilyMemberHistory), LocatorUtils.property(thatLocator, "FamilyMemberHistory", rhsFamilyMemberHistory), lhsFamilyMemberHistory, rhsFamilyMemberHistory)) {
                return false;
            }
        }
        {
            Flag lhsFlag;
            lhsFlag = this.getFlag();
            Flag rhsFlag;
            rhsFlag = that.getFlag();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Flag", lhsFlag), LocatorUtils.property(thatLocator, "Flag", rhsFlag), lhsFlag, rhsFlag)) {
                return false;
            }
        }
        {
            Goal lhsGoal;
            lhsGoal = this.getGoal();
            Goal rhsGoal;
            rhsGoal = that.getGoal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Goal", lhsGoal), LocatorUtils.property(thatLocator, "Goal", rhsGoal), lhsGoal, rhsGoal)) {
                return false;
            }
        }
        {
            Group lhsGroup;
            lhsGroup = this.getGroup();
            Group rhsGroup;
            rhsGroup = that.getGroup();
            // Group is the same-package type, and the locals lhsGroup and rhsGroup hold that type
            // only.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Group", lhsGroup), LocatorUtils.property(thatLocator, "Group", rhsGroup), lhsGroup, rhsGroup)) {
                return false;
            }
        }
        {
            GuidanceResponse lhsGuidanceResponse;
            lhsGuidanceResponse = this.getGuidanceResponse();
            GuidanceResponse rhsGuidanceResponse;
            rhsGuidanceResponse = that.getGuidanceResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "GuidanceResponse", lhsGuidanceResponse), LocatorUtils.property(thatLocator, "GuidanceResponse", rhsGuidanceResponse), lhsGuidanceResponse, rhsGuidanceResponse)) {
                return false;
            }
        }
        {
            HealthcareService lhsHealthcareService;
            lhsHealthcareService = this.getHealthcareService();
            HealthcareService rhsHealthcareService;
            rhsHealthcareService = that.getHealthcareService();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "HealthcareService", lhsHealthcareService), LocatorUtils.property(thatLocator, "HealthcareService", rhsHealthcareService), lhsHealthcareService, rhsHealthcareService)) {
                return false;
            }
        }
        {
            ImagingExcerpt lhsImagingExcerpt;
            lhsImagingExcerpt = this.getImagingExcerpt();
            ImagingExcerpt rhsImagingExcerpt;
            rhsImagingExcerpt = that.getImagingExcerpt();
            // ImagingExcerpt, ImagingObjectSelection and ImagingStudy are three separate slots. An
            // object held in one of them does not match an equal object held in another.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ImagingExcerpt", lhsImagingExcerpt), LocatorUtils.property(thatLocator, "ImagingExcerpt", rhsImagingExcerpt), lhsImagingExcerpt, rhsImagingExcerpt)) {
                return false;
            }
        }
        {
            ImagingObjectSelection lhsImagingObjectSelection;
            lhsImagingObjectSelection = this.getImagingObjectSelection();
            ImagingObjectSelection rhsImagingObjectSelection;
            rhsImagingObjectSelection = that.getImagingObjectSelection();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ImagingObjectSelection", lhsImagingObjectSelection), LocatorUtils.property(thatLocator, "ImagingObjectSelection", rhsImagingObjectSelection), lhsImagingObjectSelection, rhsImagingObjectSelection)) {
                return false;
            }
        }
        {
            ImagingStudy lhsImagingStudy;
            lhsImagingStudy = this.getImagingStudy();
            ImagingStudy rhsImagingStudy;
            rhsImagingStudy = that.getImagingStudy();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ImagingStudy", lhsImagingStudy), LocatorUtils.property(thatLocator, "ImagingStudy", rhsImagingStudy), lhsImagingStudy, rhsImagingStudy)) {
                return false;
            }
        }
        {
            Immunization lhsImmunization;
            lhsImmunization = this.getImmunization();
            Immunization rhsImmunization;
            rhsImmunization = that.getImmunization();
            // The Immunization pair is examined only after every slot from Account to ImagingStudy
            // passed. Otherwise the method has already returned false.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Immunization", lhsImmunization), LocatorUtils.property(thatLocator, "Immunization", rhsImmunization), lhsImmunization, rhsImmunization)) {
                return false;
            }
        }
        {
            ImmunizationRecommendation lhsImmunizationRecommendation;
            lhsImmunizationRecommendation = this.getImmunizationRecommendation();
            ImmunizationRecommendation rhsImmunizationRecommendation;
            rhsImmunizationRecommendation = that.getImmunizationRecommendation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ImmunizationRecommendation", lhsImmunizationRecommendation), LocatorUtils.property(thatLocator, "ImmunizationRecommendation", rhsImmunizationRecommendation), lhsImmunizationRecommendation, rhsImmunizationRecommendation)) {
                return false;
            }
        }
        {
            ImplementationGuide lhsImplementationGuide;
            lhsImplementationGuide = this.getImplementationGuide();
            ImplementationGuide rhsImplementationGuide;
            rhsImplementationGuide = that.getImplementationGuide();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ImplementationGuide", lhsImplementationGuide), LocatorUtils.property(thatLocator, "ImplementationGuide", rhsImplementationGuide), lhsImplementationGuide, rhsImplementationGuide)) {
                return false;
            }
        }
        {
            Library lhsLibrary;
            lhsLibrary = this.getLibrary();
            Library rhsLibrary;
            rhsLibrary = that.getLibrary();
            // Library is compared by the strategy as an object value, with the locator property
            // "Library" naming it for reports.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Library", lhsLibrary), LocatorUtils.property(thatLocator, "Library", rhsLibrary), lhsLibrary, rhsLibrary)) {
                return false;
            }
        }
        {
            Linkage lhsLinkage;
            lhsLinkage = this.getLinkage();
            Linkage rhsLinkage;
            rhsLinkage = that.getLinkage();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Linkage", lhsLinkage), LocatorUtils.property(thatLocator, "Linkage", rhsLinkage), lhsLinkage, rhsLinkage)) {
                return false;
            }
        }
        {
            List lhsList;
            lhsList = this.getList();
            List rhsList;
            rhsList = that.getList();
            // lhsList and rhsList are of the same-package List type, not java.util.List. The
            // strategy receives them as ordinary objects of that class.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "List", lhsList), LocatorUtils.property(thatLocator, "List", rhsList), lhsList, rhsList)) {
                return false;
            }
        }
        {
            Location lhsLocation;
            lhsLocation = this.getLocation();
            Location rhsLocation;
            rhsLocation = that.getLocation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Location", lhsLocation), LocatorUtils.property(thatLocator, "Location", rhsLocation), lhsLocation, rhsLocation)) {
                return false;
            }
        }
        {
            Measure lhsMeasure;
            lhsMeasure = this.getMeasure();
            Measure rhsMeasure;
            rhsMeasure = that.getMeasure();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Measure", lhsMeasure), LocatorUtils.property(thatLocator, "Measure", rhsMeasure), lhsMeasure, rhsMeasure)) {
                return false;
            }
        }
        {
            MeasureReport lhsMeasureReport;
            lhsMeasureReport = this.getMeasureReport();
            MeasureReport rhsMeasureReport;
            rhsMeasureReport = that.getMeasureReport();
            // MeasureReport follows Measure here just as in propOrder. A pair of containers that
            // differ in both stops at Measure, one block earlier.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "MeasureReport", lhsMeasureReport), LocatorUtils.property(thatLocator, "MeasureReport", rhsMeasureReport), lhsMeasureReport, rhsMeasureReport)) {
                return false;
            }
        }
        {
            Media lhsMedia;
            lhsMedia = this.getMedia();
            Media rhsMedia;
            rhsMedia = that.getMedia();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Media", lhsMedia), LocatorUtils.property(thatLocator, "Media", rhsMedia), lhsMedia, rhsMedia)) {
                return false;
            }
        }
        {
            Medication lhsMedication;
            lhsMedication = this.getMedication();
            Medication rhsMedication;
            rhsMedication = that.getMedication();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Medication", lhsMedication), LocatorUtils.property(thatLocator, "Medication", rhsMedication), lhsMedication, rhsMedication)) {
                return false;
            }
        }
        {
            MedicationAdministration lhsMedicationAdministration;
            lhsMedicationAdministration = this.getMedicationAdministration();
            MedicationAdministration rhsMedicationAdministration;
            rhsMedicationAdministration = that.getMedicationAdministration();
            // Four medication slots run in a row here: Medication, MedicationAdministration,
            // MedicationDispense and MedicationOrder, then MedicationStatement. Each is compared
            // only with its own counterpart.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "MedicationAdministration", lhsMedicationAdministration), LocatorUtils.property(thatLocator, "MedicationAdministration", rhsMedicationAdministration), lhsMedicationAdministration, rhsMedicationAdministration)) {
                return false;
            }
        }
        {
            MedicationDispense lhsMedicationDispense;
            lhsMedicationDispense = this.getMedicationDispense();
            MedicationDispense rhsMedicationDispense;
            rhsMedicationDispense = that.getMedicationDispense();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "MedicationDispense", lhsMedicationDispense), LocatorUtils.property(thatLocator, "MedicationDispense", rhsMedicationDispense), lhsMedicationDispense, rhsMedicationDispense)) {
                return false;
            }
        }
        {
            MedicationOrder lhsMedicationOrder;
            lhsMedicationOrder = this.getMedicationOrder();
            MedicationOrder rhsMedicationOrder;
            rhsMedicationOrder = that.getMedicationOrder();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "MedicationOrder", lhsMedicationOrder), LocatorUtils.property(thatLocator, "MedicationOrder", rhsMedicationOrder), lhsMedicationOrder, rhsMedicationOrder)) {
                return false;
            }
        }
        {
            MedicationStatement lhsMedicationStatement;
            lhsMedicationStatement = this.getMedicationStatement();
            MedicationStatement rhsMedicationStatement;
            rhsMedicationStatement = that.getMedicationStatement();
            // MedicationStatement is the last of the medication slots. When it passes, comparison
            // moves on to MessageHeader.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "MedicationStatement", lhsMedicationStatement), LocatorUtils.property(thatLocator, "MedicationStatement", rhsMedicationStatement), lhsMedicationStatement, rhsMedicationStatement)) {
                return false;
            }
        }
        {
            MessageHeader lhsMessageHeader;
            lhsMessageHeader = this.getMessageHeader();
            MessageHeader rhsMessageHeader;
            rhsMessageHeader = that.getMessageHeader();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "MessageHeader", lhsMessageHeader), LocatorUtils.property(thatLocator, "MessageHeader", rhsMessageHeader), lhsMessageHeader, rhsMessageHeader)) {
                return false;
            }
        }
        {
            ModuleDefinition lhsModuleDefinition;
            lhsModuleDefinition = this.getModuleDefinition();
            ModuleDefinition rhsModuleDefinition;
            rhsModuleDefinition = that.getModuleDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ModuleDefinition", lhsModuleDefinition), LocatorUtils.property(thatLocator, "ModuleDefinition", rhsModuleDefinition), lhsModuleDefinition, rhsModuleDefinition)) {
                return false;
            }
        }
        {
            NamingSystem lhsNamingSystem;
            lhsNamingSystem = this.getNamingSystem();
            NamingSystem rhsNamingSystem;
            rhsNamingSystem = that.getNamingSystem();
            // The result for NamingSystem is a plain boolean from the strategy. Negating it and
            // returning false is the only action taken on failure.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "NamingSystem", lhsNamingSystem), LocatorUtils.property(thatLocator, "NamingSystem", rhsNamingSystem), lhsNamingSystem, rhsNamingSystem)) {
                return false;
            }
        }
        {
            NutritionOrder lhsNutritionOrder;
            lhsNutritionOrder = this.getNutritionOrder();
            NutritionOrder rhsNutritionOrder;
            rhsNutritionOrder = that.getNutritionOrder();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "NutritionOrder", lhsNutritionOrder), LocatorUtils.property(thatLocator, "NutritionOrder", rhsNutritionOrder), lhsNutritionOrder, rhsNutritionOrder)) {
                return false;
            }
        }
        {
            Observation lhsObservation;
            lhsObservation = this.getObservation();
            Observation rhsObservation;
            rhsObservation = that.getObservation();
            // Example: this holds only an Observation and that holds only a Patient. Under a
            // strategy that treats a null and a non-null as different, the walk stops here,
            // because Observation comes before Patient in the sequence.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Observation", lhsObservation), LocatorUtils.property(thatLocator, "Observation", rhsObservation), lhsObservation, rhsObservation)) {
                return false;
            }
        }
        {
            OperationDefinition lhsOperationDefinition;
            lhsOperationDefinition = this.getOperationDefinition();
            OperationDefinition rhsOperationDefinition;
            rhsOperationDefinition = that.getOperationDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "OperationDefinition", lhsOperationDefinition), LocatorUtils.property(thatLocator, "OperationDefinition", rhsOperationDefinition), lhsOperationDefinition, rhsOperationDefinition)) {
                return false;
            }
        }
        {
            OperationOutcome lhsOperationOutcome;
            lhsOperationOutcome = this.getOperationOutcome();
            OperationOutcome rhsOperationOutcome;
            rhsOperationOutcome = that.getOperationOutcome();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "OperationOutcome", lhsOperationOutcome), LocatorUtils.property(thatLocator, "OperationOutcome", rhsOperationOutcome), lhsOperationOutcome, rhsOperationOutcome)) {
                return false;
            }
        }
        {
            Order lhsOrder;
            lhsOrder = this.getOrder();
            Order rhsOrder;
            rhsOrder = that.getOrder();
            // Order is a slot of the same-package Order type. Its position between
            // OperationOutcome and OrderResponse matches propOrder.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Order", lhsOrder), LocatorUtils.property(thatLocator, "Order", rhsOrder), lhsOrder, rhsOrder)) {
                return false;
            }
        }
        {
            OrderResponse lhsOrderResponse;
            lhsOrderResponse = this.getOrderResponse();
            OrderResponse rhsOrderResponse;
            rhsOrderResponse = that.getOrderResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "OrderResponse", lhsOrderResponse), LocatorUtils.property(thatLocator, "OrderResponse", rhsOrderResponse), lhsOrderResponse, rhsOrderResponse)) {
                return false;
            }
        }
        {
            OrderSet lhsOrderSet;
            lhsOrderSet = this.getOrderSet();
            OrderSet rhsOrderSet;
            rhsOrderSet = that.getOrderSet();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "OrderSet", lhsOrderSet), LocatorUtils.property(thatLocator, "OrderSet", rhsOrderSet), lhsOrderSet, rhsOrderSet)) {
                return false;
            }
        }
        {
            Organization lhsOrganization;
            lhsOrganization = this.getOrganization();
            Organization rhsOrganization;
            rhsOrganization = that.getOrganization();
            // Organization is reached only if every earlier pair, including the three
            // order-related slots just above, passed.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Organization", lhsOrganization), LocatorUtils.property(thatLocator, "Organization", rhsOrganization), lhsOrganization, rhsOrganization)) {
                return false;
            }
        }
        {
            Parameters lhsParameters;
            lhsParameters = this.getParameters();
            Parameters rhsParameters;
            rhsParameters = that.getParameters();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Parameters", lhsParameters), LocatorUtils.property(thatLocator, "Parameters", rhsParameters), lhsParameters, rhsParameters)) {
                return false;
            }
        }
        {
            Patient lhsPatient;
            lhsPatient = this.getPatient();
            Patient rhsPatient;
            rhsPatient = that.getPatient();
            // The Patient pair is compared only once the walk gets this far. A Patient mismatch is
            // not reported while an earlier slot such as Observation already differs.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Patient", lhsPatient), LocatorUtils.property(thatLocator, "Patient", rhsPatient), lhsPatient, rhsPatient)) {
                return false;
            }
        }
        {
            PaymentNotice lhsPaymentNotice;
            lhsPaymentNotice = this.getPaymentNotice();
            PaymentNotice rhsPaymentNotice;
            rhsPaymentNotice = that.getPaymentNotice();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "PaymentNotice", lhsPaymentNotice), LocatorUtils.property(thatLocator, "PaymentNotice", rhsPaymentNotice), lhsPaymentNotice, rhsPaymentNotice)) {
                return false;
            }
        }
        {
            PaymentReconciliation lhsPaymentReconciliation;
            lhsPaymentReconciliation = this.getPaymentReconciliation();
            PaymentReconciliation rhsPaymentReconciliation;
            rhsPaymentReconciliation = that.getPaymentReconciliation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "PaymentReconciliation", lhsPaymentReconciliation), LocatorUtils.property(thatLocator, "PaymentReconciliation", rhsPaymentReconciliation), lhsPaymentReconciliation, rhsPaymentReconciliation)) {
                return false;
            }
        }
        {
            Person lhsPerson;
            lhsPerson = this.getPerson();
            Person rhsPerson;
            rhsPerson = that.getPerson();
            // Person and RelatedPerson are separate slots that sit far apart in the sequence. A
            // Person on one side and a RelatedPerson on the other are each compared against
            // whatever the opposite side holds in the same slot.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Person", lhsPerson), LocatorUtils.property(thatLocator, "Person", rhsPerson), lhsPerson, rhsPerson)) {
                return false;
            }
        }
        {
            Practitioner lhsPractitioner;
            lhsPractitioner = this.getPractitioner();
            Practitioner rhsPractitioner;
            rhsPractitioner = that.getPractitioner();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Practitioner", lhsPractitioner), LocatorUtils.property(thatLocator, "Practitioner", rhsPractitioner), lhsPractitioner, rhsPractitioner)) {
                return false;
            }
        }
        {
            PractitionerRole lhsPractitionerRole;
            lhsPractitionerRole = this.getPractitionerRole();
            PractitionerRole rhsPractitionerRole;
            rhsPractitionerRole = that.getPractitionerRole();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "PractitionerRole", lhsPractitionerRole), LocatorUtils.property(thatLocator, "PractitionerRole", rhsPractitionerRole), lhsPractitionerRole, rhsPractitionerRole)) {
                return false;
            }
        }
        {
            Procedure lhsProcedure;
            lhsProcedure = this.getProcedure();
            Procedure rhsProcedure;
            rhsProcedure = that.getProcedure();
            // Procedure and ProcedureRequest are distinct slots, compared one after the other in
            // this order.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Procedure", lhsProcedure), LocatorUtils.property(thatLocator, "Procedure", rhsProcedure), lhsProcedure, rhsProcedure)) {
                return false;
            }
        }
        {
            ProcedureRequest lhsProcedureRequest;
            lhsProcedureRequest = this.getProcedureRequest();
            ProcedureRequest rhsProcedureRequest;
            rhsProcedureRequest = that.getProcedureRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ProcedureRequest", lhsProcedureRequest), LocatorUtils.property(thatLocator, "ProcedureRequest", rhsProcedureRequest), lhsProcedureRequest, rhsProcedureRequest)) {
                return false;
            }
        }
        {
            ProcessRequest lhsProcessRequest;
            lhsProcessRequest = this.getProcessRequest();
            ProcessRequest rhsProcessRequest;
            rhsProcessRequest = that.getProcessRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ProcessRequest", lhsProcessRequest), LocatorUtils.property(thatLocator, "ProcessRequest", rhsProcessRequest), lhsProcessRequest, rhsProcessRequest)) {
                return false;
            }
        }
        {
            ProcessResponse lhsProcessResponse;
            lhsProcessResponse = this.getProcessResponse();
            ProcessResponse rhsProcessResponse;
            rhsProcessResponse = that.getProcessResponse();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ProcessResponse", lhsProcessResponse), LocatorUtils.property(thatLocator, "ProcessResponse", rhsProcessResponse), lhsProcessResponse, rhsProcessResponse)) {
                return false;
            }
        }
        {
            Protocol lhsProtocol;
            lhsProtocol = this.getProtocol();
            Protocol rhsProtocol;
            rhsProtocol = that.getProtocol();
            // The Protocol literal matches the XmlElement name for this field, so locator paths
            // and XML element names line up.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Protocol", lhsProtocol), LocatorUtils.property(thatLocator, "Protocol", rhsProtocol), lhsProtocol, rhsProtocol)) {
                return false;
            }
        }
        {
            Provenance lhsProvenance;
            lhsProvenance = this.getProvenance();
            Provenance rhsProvenance;
            rhsProvenance = that.getProvenance();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Provenance", lhsProvenance), LocatorUtils.property(thatLocator, "Provenance", rhsProvenance), lhsProvenance, rhsProvenance)) {
                return false;
            }
        }
        {
            Questionnaire lhsQuestionnaire;
            lhsQuestionnaire = this.getQuestionnaire();
            Questionnaire rhsQuestionnaire;
            rhsQuestionnaire = that.getQuestionnaire();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Questionnaire", lhsQuestionnaire), LocatorUtils.property(thatLocator, "Questionnaire", rhsQuestionnaire), lhsQuestionnaire, rhsQuestionnaire)) {
                return false;
            }
        }
        {
            QuestionnaireResponse lhsQuestionnaireResponse;
            lhsQuestionnaireResponse = this.getQuestionnaireResponse();
            QuestionnaireResponse rhsQuestionnaireResponse;
            rhsQuestionnaireResponse = that.getQuestionnaireResponse();
            // A mismatch in QuestionnaireResponse is found only after Questionnaire, the slot just
            // before, has passed.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "QuestionnaireResponse", lhsQuestionnaireResponse), LocatorUtils.property(thatLocator, "QuestionnaireResponse", rhsQuestionnaireResponse), lhsQuestionnaireResponse, rhsQuestionnaireResponse)) {
                return false;
            }
        }
        {
            ReferralRequest lhsReferralRequest;
            lhsReferralRequest = this.getReferralRequest();
            ReferralRequest rhsReferralRequest;
            rhsReferralRequest = that.getReferralRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ReferralRequest", lhsReferralRequest), LocatorUtils.property(thatLocator, "ReferralRequest", rhsReferralRequest), lhsReferralRequest, rhsReferralRequest)) {
                return false;
            }
        }
        {
            RelatedPerson lhsRelatedPerson;
            lhsRelatedPerson = this.getRelatedPerson();
            RelatedPerson rhsRelatedPerson;
            rhsRelatedPerson = that.getRelatedPerson();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "RelatedPerson", lhsRelatedPerson), LocatorUtils.property(thatLocator, "RelatedPerson", rhsRelatedPerson), lhsRelatedPerson, rhsRelatedPerson)) {
                return false;
            }
        }
        {
            RiskAssessment lhsRiskAssessment;
            lhsRiskAssessment = this.getRiskAssessment();
            RiskAssessment rhsRiskAssessment;
            rhsRiskAssessment = that.getRiskAssessment();
            // RiskAssessment values are handed to the strategy unchanged. No normalization takes
            // place before the comparison.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "RiskAssessment", lhsRiskAssessment), LocatorUtils.property(thatLocator, "RiskAssessment", rhsRiskAssessment), lhsRiskAssessment, rhsRiskAssessment)) {
                return false;
            }
        }
        {
            Schedule lhsSchedule;
            lhsSchedule = this.getSchedule();
            Schedule rhsSchedule;
            rhsSchedule = that.getSchedule();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Schedule", lhsSchedule), LocatorUtils.property(thatLocator, "Schedule", rhsSchedule), lhsSchedule, rhsSchedule)) {
                return false;
            }
        }
        {
            SearchParameter lhsSearchParameter;
            lhsSearchParameter = this.getSearchParameter();
            SearchParameter rhsSearchParameter;
            rhsSearchParameter = that.getSearchParameter();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "SearchParameter", lhsSearchParameter), LocatorUtils.property(thatLocator, "SearchParameter", rhsSearchParameter), lhsSearchParameter, rhsSearchParameter)) {
                return false;
            }
        }
        {
            Sequence lhsSequence;
            lhsSequence = this.getSequence();
            Sequence rhsSequence;
            rhsSequence = that.getSequence();
            // Sequence here is the same-package type. The literal "Sequence" labels it in the
            // locator paths.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Sequence", lhsSequence), LocatorUtils.property(thatLocator, "Sequence", rhsSequence), lhsSequence, rhsSequence)) {
                return false;
            }
        }
        {
            Slot lhsSlot;
            lhsSlot = this.getSlot();
            Slot rhsSlot;
            rhsSlot = that.getSlot();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Slot", lhsSlot), LocatorUtils.property(thatLocator, "Slot", rhsSlot), lhsSlot, rhsSlot)) {
                return false;
            }
        }
        {
            Specimen lhsSpecimen;
            lhsSpecimen = this.getSpecimen();
            Specimen rhsSpecimen;
            rhsSpecimen = that.getSpecimen();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Specimen", lhsSpecimen), LocatorUtils.property(thatLocator, "Specimen", rhsSpecimen), lhsSpecimen, rhsSpecimen)) {
                return false;
            }
        }
        {
            StructureDefinition lhsStructureDefinition;
            lhsStructureDefinition = this.getStructureDefinition();
            StructureDefinition rhsStructureDefinition;
            rhsStructureDefinition = that.getStructureDefinition();
            // StructureDefinition and StructureMap are adjacent slots compared in that order. Each
            // is checked only against its own counterpart.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "StructureDefinition", lhsStructureDefinition), LocatorUtils.property(thatLocator, "StructureDefinition", rhsStructureDefinition), lhsStructureDefinition, rhsStructureDefinition)) {
                return false;
            }
        }
        {
            StructureMap lhsStructureMap;
            lhsStructureMap = this.getStructureMap();
            StructureMap rhsStructureMap;
            rhsStructureMap = that.getStructureMap();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "StructureMap", lhsStructureMap), LocatorUtils.property(thatLocator, "StructureMap", rhsStructureMap), lhsStructureMap, rhsStructureMap)) {
                return false;
            }
        }
        {
            Subscription lhsSubscription;
            lhsSubscription = this.getSubscription();
            Subscription rhsSubscription;
            rhsSubscription = that.getSubscription();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Subscription", lhsSubscription), LocatorUtils.property(thatLocator, "Subscription", rhsSubscription), lhsSubscription, rhsSubscription)) {
                return false;
            }
        }
        {
            Substance lhsSubstance;
            lhsSubstance = this.getSubstance();
            Substance rhsSubstance;
            rhsSubstance = that.getSubstance();
            // Substance is compared after Subscription, following the propOrder sequence even
            // though the slots are unrelated.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Substance", lhsSubstance), LocatorUtils.property(thatLocator, "Substance", rhsSubstance), lhsSubstance, rhsSubstance)) {
                return false;
            }
        }
        {
            SupplyDelivery lhsSupplyDelivery;
            lhsSupplyDelivery = this.getSupplyDelivery();
            SupplyDelivery rhsSupplyDelivery;
            rhsSupplyDelivery = that.getSupplyDelivery();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "SupplyDelivery", lhsSupplyDelivery), LocatorUtils.property(thatLocator, "SupplyDelivery", rhsSupplyDelivery), lhsSupplyDelivery, rhsSupplyDelivery)) {
                return false;
            }
        }
        {
            SupplyRequest lhsSupplyRequest;
            lhsSupplyRequest = this.getSupplyRequest();
            SupplyRequest rhsSupplyRequest;
            rhsSupplyRequest = that.getSupplyRequest();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "SupplyRequest", lhsSupplyRequest), LocatorUtils.property(thatLocator, "SupplyRequest", rhsSupplyRequest), lhsSupplyRequest, rhsSupplyRequest)) {
                return false;
            }
        }
        {
            Task lhsTask;
            lhsTask = this.getTask();
            Task rhsTask;
            rhsTask = that.getTask();
            // Task is among the last slots checked. Containers differing only in Task go through
            // nearly the full walk before false is returned.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "Task", lhsTask), LocatorUtils.property(thatLocator, "Task", rhsTask), lhsTask, rhsTask)) {
                return false;
            }
        }
        {
            TestScript lhsTestScript;
            lhsTestScript = this.getTestScript();
            TestScript rhsTestScript;
            rhsTestScript = that.getTestScript();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "TestScript", lhsTestScript), LocatorUtils.property(thatLocator, "TestScript", rhsTestScript), lhsTestScript, rhsTestScript)) {
                return false;
            }
        }
        {
            ValueSet lhsValueSet;
            lhsValueSet = this.getValueSet();
            ValueSet rhsValueSet;
            rhsValueSet = that.getValueSet();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "ValueSet", lhsValueSet), LocatorUtils.property(thatLocator, "ValueSet", rhsValueSet), lhsValueSet, rhsValueSet)) {
                return false;
            }
        }
        {
            VisionPrescription lhsVisionPrescription;
            lhsVisionPrescription = this.getVisionPrescription();
            VisionPrescription rhsVisionPrescription;
            rhsVisionPrescription = that.getVisionPrescription();
            // VisionPrescription is the last slot in alphabetical order, but one more block,
            // AllergyIntolerance, follows it.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "VisionPrescription", lhsVisionPrescription), LocatorUtils.property(thatLocator, "VisionPrescription", rhsVisionPrescription), lhsVisionPrescription, rhsVisionPrescription)) {
                return false;
            }
        }
        {
            AllergyIntolerance lhsAllergyIntolerance;
            lhsAllergyIntolerance = this.getAllergyIntolerance();
            AllergyIntolerance rhsAllergyIntolerance;
            rhsAllergyIntolerance = that.getAllergyIntolerance();
            // The AllergyIntolerance pair is the final check. It is examined only when every other
            // slot already matched.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "AllergyIntolerance", lhsAllergyIntolerance), LocatorUtils.property(thatLocator, "AllergyIntolerance", rhsAllergyIntolerance), lhsAllergyIntolerance, rhsAllergyIntolerance)) {
                return false;
            }
        }
        // Reached only if every slot comparison passed. Two empty containers get here when the
        // strategy treats paired nulls as equal.
        return true;
    }

    // The public Object.equals override used by collections. It delegates to the four-argument
    // form with JAXBEqualsStrategy.INSTANCE and null locators, so the walk starts with no path
    // context.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // With null locators, the paths built by LocatorUtils.property in each block start from no
        // parent object.
        return equals(null, null, object, strategy);
    }

    // Builds the hash by folding each slot, in propOrder sequence, into currentHashCode through
    // strategy, which receives the running value and returns the next one. Every step depends on
    // the one before, so reordering the blocks changes the result for the same contents. Slots are
    // read through the getters, as in equals, so both methods visit the same values in the same
    // order.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seed value before the first slot. The strategy's first call receives 1 together with the
        // Account value.
        int currentHashCode = 1;
        {
            Account theAccount;
            theAccount = this.getAccount();
            // The strategy receives the locator, the running value and the Account value, and its
            // return replaces currentHashCode. Without the assignment, Account would drop out of
            // the hash.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Account", theAccount), currentHashCode, theAccount);
        }
        {
            Appointment theAppointment;
            theAppointment = this.getAppointment();
            // Receives the value produced by the Account step, so the Appointment contribution is
            // mixed on top of it rather than computed on its own.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Appointment", theAppointment), currentHashCode, theAppointment);
        }
        {
            AppointmentResponse theAppointmentResponse;
            theAppointmentResponse = this.getAppointmentResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "AppointmentResponse", theAppointmentResponse), currentHashCode, theAppointmentResponse);
        }
        {
            AuditEvent theAuditEvent;
            theAuditEvent = this.getAuditEvent();
            // A null AuditEvent is still passed to the strategy. Empty slots take part in the fold
            // according to the strategy's rules for null.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "AuditEvent", theAuditEvent), currentHashCode, theAuditEvent);
        }
        {
            Basic theBasic;
            theBasic = this.getBasic();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Basic", theBasic), currentHashCode, theBasic);
        }
        {
            Binary theBinary;
            theBinary = this.getBinary();
            // The locator name "Binary" matches the one used in equals, so a strategy that uses
            // locators sees the same path in both methods.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Binary", theBinary), currentHashCode, theBinary);
        }
        {
            BodySite theBodySite;
            theBodySite = this.getBodySite();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "BodySite", theBodySite), currentHashCode, theBodySite);
        }
        {
            Bundle theBundle;
            theBundle = this.getBundle();
            // A Bundle held here contributes whatever hash the strategy computes for it. Nothing
            // in this class looks inside it.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Bundle", theBundle), currentHashCode, theBundle);
        }
        {
            CarePlan theCarePlan;
            theCarePlan = this.getCarePlan();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "CarePlan", theCarePlan), currentHashCode, theCarePlan);
        }
        {
            CareTeam theCareTeam;
            theCareTeam = this.getCareTeam();
            // Example: two containers differ only in CareTeam. Their running values agree through
            // CarePlan and first diverge at this step, and every later step carries the difference
            // forward.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "CareTeam", theCareTeam), currentHashCode, theCareTeam);
        }
        {
            Claim theClaim;
            theClaim = this.getClaim();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Claim", theClaim), currentHashCode, theClaim);
        }
        {
            ClaimResponse theClaimResponse;
            theClaimResponse = this.getClaimResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ClaimResponse", theClaimResponse), currentHashCode, theClaimResponse);
        }
        {
            ClinicalImpression theClinicalImpression;
            theClinicalImpression = this.getClinicalImpression();
            // The running value is only ever replaced by the strategy's return. Nothing else
            // writes currentHashCode between steps.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ClinicalImpression", theClinicalImpression), currentHashCode, theClinicalImpression);
        }
        {
            CodeSystem theCodeSystem;
            theCodeSystem = this.getCodeSystem();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "CodeSystem", theCodeSystem), currentHashCode, theCodeSystem);
        }
        {
            Communication theCommunication;
            theCommunication = this.getCommunication();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Communication", theCommunication), currentHashCode, theCommunication);
        }
        {
            CommunicationRequest theCommunicationRequest;
            theCommunicationRequest = this.getCommunicationRequest();
            // Changing CommunicationRequest after the container has been stored in a hash-based
            // collection changes the result of this step, and with it the final hash.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "CommunicationRequest", theCommunicationRequest), currentHashCode, theCommunicationRequest);
        }
        {
            CompartmentDefinition theCompartmentDefinition;
            theCompartmentDefinition = this.getCompartmentDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "CompartmentDefinition", theCompartmentDefinition), currentHashCode, theCompartmentDefinition);
        }
        {
            Composition theComposition;
            theComposition = this.getComposition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Composition", theComposition), currentHashCode, theComposition);
        }
        {
            ConceptMap theConceptMap;
            theConceptMap = this.getConceptMap();
            // ConceptMap is folded between Composition and Condition, the same order as in equals
            // and appendFields.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ConceptMap", theConceptMap), currentHashCode, theConceptMap);
        }
        {
            Condition theCondition;
            theCondition = this.getCondition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Condition", theCondition), currentHashCode, theCondition);
        }
        {
            Conformance theConformance;
            theConformance = this.getConformance();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Conformance", theConformance), currentHashCode, theConformance);
        }
        {
            Contract theContract;
            theContract = this.getContract();
            // Contract is read through getContract, so a subclass override of the getter changes
            // this contribution just as it changes equals.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Contract", theContract), currentHashCode, theContract);
        }
        {
            Coverage theCoverage;
            theCoverage = this.getCoverage();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Coverage", theCoverage), currentHashCode, theCoverage);
        }
        {
            DataElement theDataElement;
            theDataElement = this.getDataElement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DataElement", theDataElement), currentHashCode, theDataElement);
        }
        {
            DecisionSupportRule theDecisionSupportRule;
            theDecisionSupportRule = this.getDecisionSupportRule();
            // Each step receives the output of the previous one, so DecisionSupportRule's effect
            // depends on every slot from Account to DataElement.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DecisionSupportRule", theDecisionSupportRule), currentHashCode, theDecisionSupportRule);
        }
        {
            DecisionSupportServiceModule theDecisionSupportServiceModule;
            theDecisionSupportServiceModule = this.getDecisionSupportServiceModule();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DecisionSupportServiceModule", theDecisionSupportServiceModule), currentHashCode, theDecisionSupportServiceModule);
        }
        {
            DetectedIssue theDetectedIssue;
            theDetectedIssue = this.getDetectedIssue();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DetectedIssue", theDetectedIssue), currentHashCode, theDetectedIssue);
        }
        {
            Device theDevice;
            theDevice = this.getDevice();
            // Device is folded as one value. The related DeviceComponent and DeviceMetric slots
            // below are folded separately in their own steps.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Device", theDevice), currentHashCode, theDevice);
        }
        {
            DeviceComponent theDeviceComponent;
            theDeviceComponent = this.getDeviceComponent();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DeviceComponent", theDeviceComponent), currentHashCode, theDeviceComponent);
        }
        {
            DeviceMetric theDeviceMetric;
            theDeviceMetric = this.getDeviceMetric();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DeviceMetric", theDeviceMetric), currentHashCode, theDeviceMetric);
        }
        {
            DeviceUseRequest theDeviceUseRequest;
            theDeviceUseRequest = this.getDeviceUseRequest();
            // If the strategy throws on the DeviceUseRequest value, hashCode fails with it. There
            // is no fallback value.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DeviceUseRequest", theDeviceUseRequest), currentHashCode, theDeviceUseRequest);
        }
        {
            DeviceUseStatement theDeviceUseStatement;
            theDeviceUseStatement = this.getDeviceUseStatement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DeviceUseStatement", theDeviceUseStatement), currentHashCode, theDeviceUseStatement);
        }
        {
            DiagnosticOrder theDiagnosticOrder;
            theDiagnosticOrder = this.getDiagnosticOrder();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DiagnosticOrder", theDiagnosticOrder), currentHashCode, theDiagnosticOrder);
        }
        {
            DiagnosticReport theDiagnosticReport;
            theDiagnosticReport = this.getDiagnosticReport();
            // DiagnosticReport follows DiagnosticOrder in the fold, as in propOrder.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DiagnosticReport", theDiagnosticReport), currentHashCode, theDiagnosticReport);
        }
        {
            DocumentManifest theDocumentManifest;
            theDocumentManifest = this.getDocumentManifest();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DocumentManifest", theDocumentManifest), currentHashCode, theDocumentManifest);
        }
        {
            DocumentReference theDocumentReference;
            theDocumentReference = this.getDocumentReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "DocumentReference", theDocumentReference), currentHashCode, theDocumentReference);
        }
        {
            EligibilityRequest theEligibilityRequest;
            theEligibilityRequest = this.getEligibilityRequest();
            // An EligibilityRequest set here changes the hash from this step onward. Steps before
            // it produce the same running value as for an empty EligibilityRequest slot.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "EligibilityRequest", theEligibilityRequest), currentHashCode, theEligibilityRequest);
        }
        {
            EligibilityResponse theEligibilityResponse;
            theEligibilityResponse = this.getEligibilityResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "EligibilityResponse", theEligibilityResponse), currentHashCode, theEligibilityResponse);
        }
        {
            Encounter theEncounter;
            theEncounter = this.getEncounter();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Encounter", theEncounter), currentHashCode, theEncounter);
        }
        {
            EnrollmentRequest theEnrollmentRequest;
            theEnrollmentRequest = this.getEnrollmentRequest();
            // The strategy's return is used as is. No extra mixing happens between steps, so all
            // mixing happens inside the strategy.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "EnrollmentRequest", theEnrollmentRequest), currentHashCode, theEnrollmentRequest);
        }
        {
            EnrollmentResponse theEnrollmentResponse;
            theEnrollmentResponse = this.getEnrollmentResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "EnrollmentResponse", theEnrollmentResponse), currentHashCode, theEnrollmentResponse);
        }
        {
            EpisodeOfCare theEpisodeOfCare;
            theEpisodeOfCare = this.getEpisodeOfCare();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "EpisodeOfCare", theEpisodeOfCare), currentHashCode, theEpisodeOfCare);
        }
        {
            ExpansionProfile theExpansionProfile;
            theExpansionProfile = this.getExpansionProfile();
            // ExpansionProfile contributes through the shared strategy instance passed in as an
            // argument. This method keeps no state of its own.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ExpansionProfile", theExpansionProfile), currentHashCode, theExpansionProfile);
        }
        {
            ExplanationOfBenefit theExplanationOfBenefit;
            theExplanationOfBenefit = this.getExplanationOfBenefit();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ExplanationOfBenefit", theExplanationOfBenefit), currentHashCode, theExplanationOfBenefit);
        }
        {
            FamilyMemberHistory theFamilyMemberHistory;
            theFamilyMemberHistory = this.getFamilyMemberHistory();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "FamilyMemberHistory", theFamilyMemberHistory), currentHashCode, theFamilyMemberHistory);
        }
        {
            Flag theFlag;
            theFlag = this.getFlag();
            // Flag is folded into the running value whether or not the slot is empty.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Flag", theFlag), currentHashCode, theFlag);
        }
        {
            Goal theGoal;
            theGoal = this.getGoal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Goal", theGoal), currentHashCode, theGoal);
        }
        {
            Group theGroup;
            theGroup = this.getGroup();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Group", theGroup), currentHashCode, theGroup);
        }
        {
            GuidanceResponse theGuidanceResponse;
            theGuidanceResponse = this.getGuidanceResponse();
            // GuidanceResponse sits after Group and before HealthcareService in this chain.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "GuidanceResponse", theGuidanceResponse), currentHashCode, theGuidanceResponse);
        }
        {
            HealthcareService theHealthcareService;
            theHealthcareService = this.getHealthcareService();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "HealthcareService", theHealthcareService), currentHashCode, theHealthcareService);
        }
        {
            ImagingExcerpt theImagingExcerpt;
            theImagingExcerpt = this.getImagingExcerpt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ImagingExcerpt", theImagingExcerpt), currentHashCode, theImagingExcerpt);
        }
        {
            ImagingObjectSelection theImagingObjectSelection;
            theImagingObjectSelection = this.getImagingObjectSelection();
            // ImagingObjectSelection is folded between the other two imaging slots, matching its
            // propOrder position.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ImagingObjectSelection", theImagingObjectSelection), currentHashCode, theImagingObjectSelection);
        }
        {
            ImagingStudy theImagingStudy;
            theImagingStudy = this.getImagingStudy();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ImagingStudy", theImagingStudy), currentHashCode, theImagingStudy);
        }
        {
            Immunization theImmunization;
            theImmunization = this.getImmunization();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Immunization", theImmunization), currentHashCode, theImmunization);
        }
        {
            ImmunizationRecommendation theImmunizationRecommendation;
            theImmunizationRecommendation = this.getImmunizationRecommendation();
            // Example: if only ImmunizationRecommendation differs between two containers, their
            // running values match up to Immunization and can first differ here.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ImmunizationRecommendation", theImmunizationRecommendation), currentHashCode, theImmunizationRecommendation);
        }
        {
            ImplementationGuide theImplementationGuide;
            theImplementationGuide = this.getImplementationGuide();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ImplementationGuide", theImplementationGuide), currentHashCode, theImplementationGuide);
        }
        {
            Library theLibrary;
            theLibrary = this.getLibrary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Library", theLibrary), currentHashCode, theLibrary);
        }
        {
            Linkage theLinkage;
            theLinkage = this.getLinkage();
            // Linkage is read once per hashCode call through getLinkage. The value is not cached
            // between calls.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Linkage", theLinkage), currentHashCode, theLinkage);
        }
        {
            List theList;
            theList = this.getList();
            // theList holds the same-package List type. The strategy hashes it as an object of
            // that class.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "List", theList), currentHashCode, theList);
        }
        {
            Location theLocation;
            theLocation = this.getLocation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Location", theLocation), currentHashCode, theLocation);
        }
        {
            Measure theMeasure;
            theMeasure = this.getMeasure();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Measure", theMeasure), currentHashCode, theMeasure);
        }
        {
            MeasureReport theMeasureReport;
            theMeasureReport = this.getMeasureReport();
            // MeasureReport follows Measure in the fold. The two slots add separate contributions.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "MeasureReport", theMeasureReport), currentHashCode, theMeasureReport);
        }
        {
            Media theMedia;
            theMedia = this.getMedia();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Media", theMedia), currentHashCode, theMedia);
        }
        {
            Medication theMedication;
            theMedication = this.getMedication();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Medication", theMedication), currentHashCode, theMedication);
        }
        {
            MedicationAdministration theMedicationAdministration;
            theMedicationAdministration = this.getMedicationAdministration();
            // Each medication slot adds its own step. A Medication placed in the
            // MedicationAdministration slot instead hashes at a different position in the chain.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "MedicationAdministration", theMedicationAdministration), currentHashCode, theMedicationAdministration);
        }
        {
            MedicationDispense theMedicationDispense;
            theMedicationDispense = this.getMedicationDispense();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "MedicationDispense", theMedicationDispense), currentHashCode, theMedicationDispense);
        }
        {
            MedicationOrder theMedicationOrder;
            theMedicationOrder = this.getMedicationOrder();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "MedicationOrder", theMedicationOrder), currentHashCode, theMedicationOrder);
        }
        {
            MedicationStatement theMedicationStatement;
            theMedicationStatement = this.getMedicationStatement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "MedicationStatement", theMedicationStatement), currentHashCode, theMedicationStatement);
        }
        {
            MessageHeader theMessageHeader;
            theMessageHeader = this.getMessageHeader();
            // The locator for MessageHeader is built from the method's locator parameter. Under
            // hashCode() that parameter is null.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "MessageHeader", theMessageHeader), currentHashCode, theMessageHeader);
        }
        {
            ModuleDefinition theModuleDefinition;
            theModuleDefinition = this.getModuleDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ModuleDefinition", theModuleDefinition), currentHashCode, theModuleDefinition);
        }
        {
            NamingSystem theNamingSystem;
            theNamingSystem = this.getNamingSystem();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "NamingSystem", theNamingSystem), currentHashCode, theNamingSystem);
        }
        {
            NutritionOrder theNutritionOrder;
            theNutritionOrder = this.getNutritionOrder();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "NutritionOrder", theNutritionOrder), currentHashCode, theNutritionOrder);
        }
        {
            Observation theObservation;
            theObservation = this.getObservation();
            // Observation is folded before Patient, so a container holding both mixes the
            // Observation first.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Observation", theObservation), currentHashCode, theObservation);
        }
        {
            OperationDefinition theOperationDefinition;
            theOperationDefinition = this.getOperationDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "OperationDefinition", theOperationDefinition), currentHashCode, theOperationDefinition);
        }
        {
            OperationOutcome theOperationOutcome;
            theOperationOutcome = this.getOperationOutcome();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "OperationOutcome", theOperationOutcome), currentHashCode, theOperationOutcome);
        }
        {
            Order theOrder;
            theOrder = this.getOrder();
            // Order is the same-package type. Its step falls between OperationOutcome and
            // OrderResponse.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Order", theOrder), currentHashCode, theOrder);
        }
        {
            OrderResponse theOrderResponse;
            theOrderResponse = this.getOrderResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "OrderResponse", theOrderResponse), currentHashCode, theOrderResponse);
        }
        {
            OrderSet theOrderSet;
            theOrderSet = this.getOrderSet();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "OrderSet", theOrderSet), currentHashCode, theOrderSet);
        }
        {
            Organization theOrganization;
            theOrganization = this.getOrganization();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Organization", theOrganization), currentHashCode, theOrganization);
        }
        {
            Parameters theParameters;
            theParameters = this.getParameters();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Parameters", theParameters), currentHashCode, theParameters);
        }
        {
            Patient thePatient;
            thePatient = this.getPatient();
            // The Patient contribution rests on the value left by Parameters and on the strategy's
            // hash of the Patient object.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Patient", thePatient), currentHashCode, thePatient);
        }
        {
            PaymentNotice thePaymentNotice;
            thePaymentNotice = this.getPaymentNotice();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "PaymentNotice", thePaymentNotice), currentHashCode, thePaymentNotice);
        }
        {
            PaymentReconciliation thePaymentReconciliation;
            thePaymentReconciliation = this.getPaymentReconciliation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "PaymentReconciliation", thePaymentReconciliation), currentHashCode, thePaymentReconciliation);
        }
        {
            Person thePerson;
            thePerson = this.getPerson();
            // Person is folded before Practitioner and PractitionerRole, each in its own step.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Person", thePerson), currentHashCode, thePerson);
        }
        {
            Practitioner thePractitioner;
            thePractitioner = this.getPractitioner();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Practitioner", thePractitioner), currentHashCode, thePractitioner);
        }
        {
            PractitionerRole thePractitionerRole;
            thePractitionerRole = this.getPractitionerRole();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "PractitionerRole", thePractitionerRole), currentHashCode, thePractitionerRole);
        }
        {
            Procedure theProcedure;
            theProcedure = this.getProcedure();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Procedure", theProcedure), currentHashCode, theProcedure);
        }
        {
            ProcedureRequest theProcedureRequest;
            theProcedureRequest = this.getProcedureRequest();
            // ProcedureRequest follows Procedure. Swapping these two blocks would change the final
            // value for containers that hold either of them.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ProcedureRequest", theProcedureRequest), currentHashCode, theProcedureRequest);
        }
        {
            ProcessRequest theProcessRequest;
            theProcessRequest = this.getProcessRequest();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ProcessRequest", theProcessRequest), currentHashCode, theProcessRequest);
        }
        {
            ProcessResponse theProcessResponse;
            theProcessResponse = this.getProcessResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ProcessResponse", theProcessResponse), currentHashCode, theProcessResponse);
        }
        {
            Protocol theProtocol;
            theProtocol = this.getProtocol();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Protocol", theProtocol), currentHashCode, theProtocol);
        }
        {
            Provenance theProvenance;
            theProvenance = this.getProvenance();
            // Provenance is folded with the running value from Protocol, the block just above.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Provenance", theProvenance), currentHashCode, theProvenance);
        }
        {
            Questionnaire theQuestionnaire;
            theQuestionnaire = this.getQuestionnaire();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Questionnaire", theQuestionnaire), currentHashCode, theQuestionnaire);
        }
        {
            QuestionnaireResponse theQuestionnaireResponse;
            theQuestionnaireResponse = this.getQuestionnaireResponse();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "QuestionnaireResponse", theQuestionnaireResponse), currentHashCode, theQuestionnaireResponse);
        }
        {
            ReferralRequest theReferralRequest;
            theReferralRequest = this.getReferralRequest();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ReferralRequest", theReferralRequest), currentHashCode, theReferralRequest);
        }
        {
            RelatedPerson theRelatedPerson;
            theRelatedPerson = this.getRelatedPerson();
            // RelatedPerson's step comes well after Person's, so equal objects held in those two
            // slots contribute at different points.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "RelatedPerson", theRelatedPerson), currentHashCode, theRelatedPerson);
        }
        {
            RiskAssessment theRiskAssessment;
            theRiskAssessment = this.getRiskAssessment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "RiskAssessment", theRiskAssessment), currentHashCode, theRiskAssessment);
        }
        {
            Schedule theSchedule;
            theSchedule = this.getSchedule();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Schedule", theSchedule), currentHashCode, theSchedule);
        }
        {
            SearchParameter theSearchParameter;
            theSearchParameter = this.getSearchParameter();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "SearchParameter", theSearchParameter), currentHashCode, theSearchParameter);
        }
        {
            Sequence theSequence;
            theSequence = this.getSequence();
            // Sequence refers to the same-package type, and "Sequence" is the locator name that
            // labels it.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Sequence", theSequence), currentHashCode, theSequence);
        }
        {
            Slot theSlot;
            theSlot = this.getSlot();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Slot", theSlot), currentHashCode, theSlot);
        }
        {
            Specimen theSpecimen;
            theSpecimen = this.getSpecimen();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Specimen", theSpecimen), currentHashCode, theSpecimen);
        }
        {
            StructureDefinition theStructureDefinition;
            theStructureDefinition = this.getStructureDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "StructureDefinition", theStructureDefinition), currentHashCode, theStructureDefinition);
        }
        {
            StructureMap theStructureMap;
            theStructureMap = this.getStructureMap();
            // StructureMap follows StructureDefinition in the fold, matching the equals walk.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "StructureMap", theStructureMap), currentHashCode, theStructureMap);
        }
        {
            Subscription theSubscription;
            theSubscription = this.getSubscription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Subscription", theSubscription), currentHashCode, theSubscription);
        }
        {
            Substance theSubstance;
            theSubstance = this.getSubstance();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Substance", theSubstance), currentHashCode, theSubstance);
        }
        {
            SupplyDelivery theSupplyDelivery;
            theSupplyDelivery = this.getSupplyDelivery();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "SupplyDelivery", theSupplyDelivery), currentHashCode, theSupplyDelivery);
        }
        {
            SupplyRequest theSupplyRequest;
            theSupplyRequest = this.getSupplyRequest();
            // SupplyRequest is folded after SupplyDelivery. Both steps run whether or not either
            // slot is filled.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "SupplyRequest", theSupplyRequest), currentHashCode, theSupplyRequest);
        }
        {
            Task theTask;
            theTask = this.getTask();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "Task", theTask), currentHashCode, theTask);
        }
        {
            TestScript theTestScript;
            theTestScript = this.getTestScript();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "TestScript", theTestScript), currentHashCode, theTestScript);
        }
        {
            ValueSet theValueSet;
            theValueSet = this.getValueSet();
            // ValueSet is among the final steps. A change here affects only the last few folds
            // before the return.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "ValueSet", theValueSet), currentHashCode, theValueSet);
        }
        {
            VisionPrescription theVisionPrescription;
            theVisionPrescription = this.getVisionPrescription();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "VisionPrescription", theVisionPrescription), currentHashCode, theVisionPrescription);
        }
        {
            AllergyIntolerance theAllergyIntolerance;
            theAllergyIntolerance = this.getAllergyIntolerance();
            // AllergyIntolerance is the last step, and its result is what hashCode returns.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "AllergyIntolerance", theAllergyIntolerance), currentHashCode, theAllergyIntolerance);
        }
        // Returns the value left after the AllergyIntolerance step, with no further processing.
        return currentHashCode;
    }

    // Overrides Object.hashCode with JAXBHashCodeStrategy.INSTANCE and no locator. It pairs with
    // equals(Object), which uses the JAXB equals strategy, and both visit the same slots in the
    // same order.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        // A null locator means the per-slot locators built in the fold start from no parent.
        return this.hashCode(null, strategy);
    }

    // Builds the text in a new StringBuilder through append, with JAXBToStringStrategy.INSTANCE
    // and no locator. The return type is spelled java.lang.String so the method overrides
    // Object.toString even if the package declares a type named String.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        // A fresh builder per call, so repeated toString calls do not share or accumulate text.
        final StringBuilder buffer = new StringBuilder();
        // The null locator starts the output at this object with no parent path. The strategy
        // writes the framing and each slot into buffer.
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Brackets the field list. appendStart writes whatever opening the strategy uses for this
    // object, appendFields adds the slots, and appendEnd closes it, so swapping the calls would
    // move the fields outside the brackets. The caller's buffer is returned, so nested objects can
    // append into one builder.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Receives this object, so the strategy can base the opening on its class.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        // appendEnd runs after every slot has been appended, closing what appendStart opened.
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Hands each slot to strategy.appendField in propOrder sequence, labeled with its element
    // name. It calls the strategy for empty slots too, so whether they show in the text is up to
    // the strategy. The buffer passed in is returned after the last slot.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        {
            Account theAccount;
            theAccount = this.getAccount();
            // The label "Account" is the XML element name, not the field name account. Printed
            // output therefore uses the same names as the marshalled XML.
            strategy.appendField(locator, this, "Account", buffer, theAccount);
        }
        {
            Appointment theAppointment;
            theAppointment = this.getAppointment();
            strategy.appendField(locator, this, "Appointment", buffer, theAppointment);
        }
        {
            AppointmentResponse theAppointmentResponse;
            theAppointmentResponse = this.getAppointmentResponse();
            // appendField receives this as the parent object along with the locator. Those are the
            // two pieces of context the strategy has for the field.
            strategy.appendField(locator, this, "AppointmentResponse", buffer, theAppointmentResponse);
        }
        {
            AuditEvent theAuditEvent;
            theAuditEvent = this.getAuditEvent();
            strategy.appendField(locator, this, "AuditEvent", buffer, theAuditEvent);
        }
        {
            Basic theBasic;
            theBasic = this.getBasic();
            // Basic is appended whether or not it is null. The call itself is unconditional.
            strategy.appendField(locator, this, "Basic", buffer, theBasic);
        }
        {
            Binary theBinary;
            theBinary = this.getBinary();
            strategy.appendField(locator, this, "Binary", buffer, theBinary);
        }
        {
            BodySite theBodySite;
            theBodySite = this.getBodySite();
            strategy.appendField(locator, this, "BodySite", buffer, theBodySite);
        }
        {
            Bundle theBundle;
            theBundle = this.getBundle();
            // A Bundle is passed as a whole value. How much of its content reaches the text is
            // left to the strategy.
            strategy.appendField(locator, this, "Bundle", buffer, theBundle);
        }
        {
            CarePlan theCarePlan;
            theCarePlan = this.getCarePlan();
            strategy.appendField(locator, this, "CarePlan", buffer, theCarePlan);
        }
        {
            CareTeam theCareTeam;
            theCareTeam = this.getCareTeam();
            strategy.appendField(locator, this, "CareTeam", buffer, theCareTeam);
        }
        {
            Claim theClaim;
            theClaim = this.getClaim();
            // Text for Claim lands after CareTeam's entry and before ClaimResponse's, because the
            // buffer is appended in place.
            strategy.appendField(locator, this, "Claim", buffer, theClaim);
        }
        {
            ClaimResponse theClaimResponse;
            theClaimResponse = this.getClaimResponse();
            strategy.appendField(locator, this, "ClaimResponse", buffer, theClaimResponse);
        }
        {
            ClinicalImpression theClinicalImpression;
            theClinicalImpression = this.getClinicalImpression();
            strategy.appendField(locator, this, "ClinicalImpression", buffer, theClinicalImpression);
        }
        {
            CodeSystem theCodeSystem;
            theCodeSystem = this.getCodeSystem();
            // The getter is used here as well, so a subclass override of getCodeSystem changes
            // what toString shows.
            strategy.appendField(locator, this, "CodeSystem", buffer, theCodeSystem);
        }
        {
            Communication theCommunication;
            theCommunication = this.getCommunication();
            strategy.appendField(locator, this, "Communication", buffer, theCommunication);
        }
        {
            CommunicationRequest theCommunicationRequest;
            theCommunicationRequest = this.getCommunicationRequest();
            strategy.appendField(locator, this, "CommunicationRequest", buffer, theCommunicationRequest);
        }
        {
            CompartmentDefinition theCompartmentDefinition;
            theCompartmentDefinition = this.getCompartmentDefinition();
            strategy.appendField(locator, this, "CompartmentDefinition", buffer, theCompartmentDefinition);
        }
        {
            Composition theComposition;
            theComposition = this.getComposition();
            // Composition is appended in its propOrder position. Reordering these blocks changes
            // only the printed order, not equals or hashCode.
            strategy.appendField(locator, this, "Composition", buffer, theComposition);
        }
        {
            ConceptMap theConceptMap;
            theConceptMap = this.getConceptMap();
            strategy.appendField(locator, this, "ConceptMap", buffer, theConceptMap);
        }
        {
            Condition theCondition;
            theCondition = this.getCondition();
            strategy.appendField(locator, this, "Condition", buffer, theCondition);
        }
        {
            Conformance theConformance;
            theConformance = this.getConformance();
            // Conformance's entry follows Condition's. Both appear in the text even when only one
            // of them is set, subject to the strategy's handling of null.
            strategy.appendField(locator, this, "Conformance", buffer, theConformance);
        }
        {
            Contract theContract;
            theContract = this.getContract();
            strategy.appendField(locator, this, "Contract", buffer, theContract);
        }
        {
            Coverage theCoverage;
            theCoverage = this.getCoverage();
            strategy.appendField(locator, this, "Coverage", buffer, theCoverage);
        }
        {
            DataElement theDataElement;
            theDataElement = this.getDataElement();
            strategy.appendField(locator, this, "DataElement", buffer, theDataElement);
        }
        {
            DecisionSupportRule theDecisionSupportRule;
            theDecisionSupportRule = this.getDecisionSupportRule();
            // DecisionSupportRule is printed before DecisionSupportServiceModule, which has a
            // longer name but sorts later.
            strategy.appendField(locator, this, "DecisionSupportRule", buffer, theDecisionSupportRule);
        }
        {
            DecisionSupportServiceModule theDecisionSupportServiceModule;
            theDecisionSupportServiceModule = this.getDecisionSupportServiceModule();
            strategy.appendField(locator, this, "DecisionSupportServiceModule", buffer, theDecisionSupportServiceModule);
        }
        {
            DetectedIssue theDetectedIssue;
            theDetectedIssue = this.getDetectedIssue();
            strategy.appendField(locator, this, "DetectedIssue", buffer, theDetectedIssue);
        }
        {
            Device theDevice;
            theDevice = this.getDevice();
            // Device, DeviceComponent, DeviceMetric, DeviceUseRequest and DeviceUseStatement are
            // printed as five separate labeled entries.
            strategy.appendField(locator, this, "Device", buffer, theDevice);
        }
        {
            DeviceComponent theDeviceComponent;
            theDeviceComponent = this.getDeviceComponent();
            strategy.appendField(locator, this, "DeviceComponent", buffer, theDeviceComponent);
        }
        {
            DeviceMetric theDeviceMetric;
            theDeviceMetric = this.getDeviceMetric();
            strategy.appendField(locator, this, "DeviceMetric", buffer, theDeviceMetric);
        }
        {
            DeviceUseRequest theDeviceUseRequest;
            theDeviceUseRequest = this.getDeviceUseRequest();
            strategy.appendField(locator, this, "DeviceUseRequest", buffer, theDeviceUseRequest);
        }
        {
            DeviceUseStatement theDeviceUseStatement;
            theDeviceUseStatement = this.getDeviceUseStatement();
            strategy.appendField(locator, this, "DeviceUseStatement", buffer, theDeviceUseStatement);
        }
        {
            DiagnosticOrder theDiagnosticOrder;
            theDiagnosticOrder = this.getDiagnosticOrder();
            // If the strategy throws while writing DiagnosticOrder, the exception leaves toString
            // and any text already in buffer is kept.
            strategy.appendField(locator, this, "DiagnosticOrder", buffer, theDiagnosticOrder);
        }
        {
            DiagnosticReport theDiagnosticReport;
            theDiagnosticReport = this.getDiagnosticReport();
            strategy.appendField(locator, this, "DiagnosticReport", buffer, theDiagnosticReport);
        }
        {
            DocumentManifest theDocumentManifest;
            theDocumentManifest = this.getDocumentManifest();
            strategy.appendField(locator, this, "DocumentManifest", buffer, theDocumentManifest);
        }
        {
            DocumentReference theDocumentReference;
            theDocumentReference = this.getDocumentReference();
            strategy.appendField(locator, this, "DocumentReference", buffer, theDocumentReference);
        }
        {
            EligibilityRequest theEligibilityRequest;
            theEligibilityRequest = this.getEligibilityRequest();
            strategy.appendField(locator, this, "EligibilityRequest", buffer, theEligibilityRequest);
        }
        {
            EligibilityResponse theEligibilityResponse;
            theEligibilityResponse = this.getEligibilityResponse();
            // The label string is a literal. A typo would compile but would print a wrong label
            // for EligibilityResponse.
            strategy.appendField(locator, this, "EligibilityResponse", buffer, theEligibilityResponse);
        }
        {
            Encounter theEncounter;
            theEncounter = this.getEncounter();
            strategy.appendField(locator, this, "Encounter", buffer, theEncounter);
        }
        {
            EnrollmentRequest theEnrollmentRequest;
            theEnrollmentRequest = this.getEnrollmentRequest();
            strategy.appendField(locator, this, "EnrollmentRequest", buffer, theEnrollmentRequest);
        }
        {
            EnrollmentResponse theEnrollmentResponse;
            theEnrollmentResponse = this.getEnrollmentResponse();
            strategy.appendField(locator, this, "EnrollmentResponse", buffer, theEnrollmentResponse);
        }
        {
            EpisodeOfCare theEpisodeOfCare;
            theEpisodeOfCare = this.getEpisodeOfCare();
            // EpisodeOfCare's entry follows EnrollmentResponse's in the buffer.
            strategy.appendField(locator, this, "EpisodeOfCare", buffer, theEpisodeOfCare);
        }
        {
            ExpansionProfile theExpansionProfile;
            theExpansionProfile = this.getExpansionProfile();
            strategy.appendField(locator, this, "ExpansionProfile", buffer, theExpansionProfile);
        }
        {
            ExplanationOfBenefit theExplanationOfBenefit;
            theExplanationOfBenefit = this.getExplanationOfBenefit();
            strategy.appendField(locator, this, "ExplanationOfBenefit", buffer, theExplanationOfBenefit);
        }
        {
            FamilyMemberHistory theFamilyMemberHistory;
            theFamilyMemberHistory = this.getFamilyMemberHistory();
            strategy.appendField(locator, this, "FamilyMemberHistory", buffer, theFamilyMemberHistory);
        }
        {
            Flag theFlag;
            theFlag = this.getFlag();
            // Flag is written with the locator parameter, which is null when reached from
            // toString.
            strategy.appendField(locator, this, "Flag", buffer, theFlag);
        }
        {
            Goal theGoal;
            theGoal = this.getGoal();
            strategy.appendField(locator, this, "Goal", buffer, theGoal);
        }
        {
            Group theGroup;
            theGroup = this.getGroup();
            strategy.appendField(locator, this, "Group", buffer, theGroup);
        }
        {
            GuidanceResponse theGuidanceResponse;
            theGuidanceResponse = this.getGuidanceResponse();
            strategy.appendField(locator, this, "GuidanceResponse", buffer, theGuidanceResponse);
        }
        {
            HealthcareService theHealthcareService;
            theHealthcareService = this.getHealthcareService();
            // HealthcareService is appended after GuidanceResponse and before the imaging slots.
            strategy.appendField(locator, this, "HealthcareService", buffer, theHealthcareService);
        }
        {
            ImagingExcerpt theImagingExcerpt;
            theImagingExcerpt = this.getImagingExcerpt();
            strategy.appendField(locator, this, "ImagingExcerpt", buffer, theImagingExcerpt);
        }
        {
            ImagingObjectSelection theImagingObjectSelection;
            theImagingObjectSelection = this.getImagingObjectSelection();
            strategy.appendField(locator, this, "ImagingObjectSelection", buffer, theImagingObjectSelection);
        }
        {
            ImagingStudy theImagingStudy;
            theImagingStudy = this.getImagingStudy();
            strategy.appendField(locator, this, "ImagingStudy", buffer, theImagingStudy);
        }
        {
            Immunization theImmunization;
            theImmunization = this.getImmunization();
            // Immunization precedes ImmunizationRecommendation in the text, as in propOrder.
            strategy.appendField(locator, this, "Immunization", buffer, theImmunization);
        }
        {
            ImmunizationRecommendation theImmunizationRecommendation;
            theImmunizationRecommendation = this.getImmunizationRecommendation();
            strategy.appendField(locator, this, "ImmunizationRecommendation", buffer, theImmunizationRecommendation);
        }
        {
            ImplementationGuide theImplementationGuide;
            theImplementationGuide = this.getImplementationGuide();
            strategy.appendField(locator, this, "ImplementationGuide", buffer, theImplementationGuide);
        }
        {
            Library theLibrary;
            theLibrary = this.getLibrary();
            strategy.appendField(locator, this, "Library", buffer, theLibrary);
        }
        {
            Linkage theLinkage;
            theLinkage = this.getLinkage();
            strategy.appendField(locator, this, "Linkage", buffer, theLinkage);
        }
        {
            List theList;
            theList = this.getList();
            // theList is the same-package List type. The strategy prints it as an object of that
            // class.
            strategy.appendField(locator, this, "List", buffer, theList);
        }
        {
            Location theLocation;
            theLocation = this.getLocation();
            strategy.appendField(locator, this, "Location", buffer, theLocation);
        }
        {
            Measure theMeasure;
            theMeasure = this.getMeasure();
            strategy.appendField(locator, this, "Measure", buffer, theMeasure);
        }
        {
            MeasureReport theMeasureReport;
            theMeasureReport = this.getMeasureReport();
            strategy.appendField(locator, this, "MeasureReport", buffer, theMeasureReport);
        }
        {
            Media theMedia;
            theMedia = this.getMedia();
            strategy.appendField(locator, this, "Media", buffer, theMedia);
        }
        {
            Medication theMedication;
            theMedication = this.getMedication();
            // Medication is printed first of the medication slots. The four related slots follow
            // it in their own entries.
            strategy.appendField(locator, this, "Medication", buffer, theMedication);
        }
        {
            MedicationAdministration theMedicationAdministration;
            theMedicationAdministration = this.getMedicationAdministration();
            strategy.appendField(locator, this, "MedicationAdministration", buffer, theMedicationAdministration);
        }
        {
            MedicationDispense theMedicationDispense;
            theMedicationDispense = this.getMedicationDispense();
            strategy.appendField(locator, this, "MedicationDispense", buffer, theMedicationDispense);
        }
        {
            MedicationOrder theMedicationOrder;
            theMedicationOrder = this.getMedicationOrder();
            strategy.appendField(locator, this, "MedicationOrder", buffer, theMedicationOrder);
        }
        {
            MedicationStatement theMedicationStatement;
            theMedicationStatement = this.getMedicationStatement();
            strategy.appendField(locator, this, "MedicationStatement", buffer, theMedicationStatement);
        }
        {
            MessageHeader theMessageHeader;
            theMessageHeader = this.getMessageHeader();
            // MessageHeader is written after MedicationStatement and before ModuleDefinition.
            strategy.appendField(locator, this, "MessageHeader", buffer, theMessageHeader);
        }
        {
            ModuleDefinition theModuleDefinition;
            theModuleDefinition = this.getModuleDefinition();
            strategy.appendField(locator, this, "ModuleDefinition", buffer, theModuleDefinition);
        }
        {
            NamingSystem theNamingSystem;
            theNamingSystem = this.getNamingSystem();
            strategy.appendField(locator, this, "NamingSystem", buffer, theNamingSystem);
        }
        {
            NutritionOrder theNutritionOrder;
            theNutritionOrder = this.getNutritionOrder();
            strategy.appendField(locator, this, "NutritionOrder", buffer, theNutritionOrder);
        }
        {
            Observation theObservation;
            theObservation = this.getObservation();
            // Observation appears before Patient in the text, matching the comparison order in
            // equals.
            strategy.appendField(locator, this, "Observation", buffer, theObservation);
        }
        {
            OperationDefinition theOperationDefinition;
            theOperationDefinition = this.getOperationDefinition();
            strategy.appendField(locator, this, "OperationDefinition", buffer, theOperationDefinition);
        }
        {
            OperationOutcome theOperationOutcome;
            theOperationOutcome = this.getOperationOutcome();
            strategy.appendField(locator, this, "OperationOutcome", buffer, theOperationOutcome);
        }
        {
            Order theOrder;
            theOrder = this.getOrder();
            strategy.appendField(locator, this, "Order", buffer, theOrder);
        }
        {
            OrderResponse theOrderResponse;
            theOrderResponse = this.getOrderResponse();
            strategy.appendField(locator, this, "OrderResponse", buffer, theOrderResponse);
        }
        {
            OrderSet theOrderSet;
            theOrderSet = this.getOrderSet();
            strategy.appendField(locator, this, "OrderSet", buffer, theOrderSet);
        }
        {
            Organization theOrganization;
            theOrganization = this.getOrganization();
            strategy.appendField(locator, this, "Organization", buffer, theOrganization);
        }
        {
            Parameters theParameters;
            theParameters = this.getParameters();
            strategy.appendField(locator, this, "Parameters", buffer, theParameters);
        }
        {
            Patient thePatient;
            thePatient = this.getPatient();
            // The Patient entry is labeled "Patient", the same string used for this slot's
            // locators in equals and hashCode.
            strategy.appendField(locator, this, "Patient", buffer, thePatient);
        }
        {
            PaymentNotice thePaymentNotice;
            thePaymentNotice = this.getPaymentNotice();
            strategy.appendField(locator, this, "PaymentNotice", buffer, thePaymentNotice);
        }
        {
            PaymentReconciliation thePaymentReconciliation;
            thePaymentReconciliation = this.getPaymentReconciliation();
            strategy.appendField(locator, this, "PaymentReconciliation", buffer, thePaymentReconciliation);
        }
        {
            Person thePerson;
            thePerson = this.getPerson();
            strategy.appendField(locator, this, "Person", buffer, thePerson);
        }
        {
            Practitioner thePractitioner;
            thePractitioner = this.getPractitioner();
            strategy.appendField(locator, this, "Practitioner", buffer, thePractitioner);
        }
        {
            PractitionerRole thePractitionerRole;
            thePractitionerRole = this.getPractitionerRole();
            // PractitionerRole comes right after Practitioner in the output.
            strategy.appendField(locator, this, "PractitionerRole", buffer, thePractitionerRole);
        }
        {
            Procedure theProcedure;
            theProcedure = this.getProcedure();
            strategy.appendField(locator, this, "Procedure", buffer, theProcedure);
        }
        {
            ProcedureRequest theProcedureRequest;
            theProcedureRequest = this.getProcedureRequest();
            strategy.appendField(locator, this, "ProcedureRequest", buffer, theProcedureRequest);
        }
        {
            ProcessRequest theProcessRequest;
            theProcessRequest = this.getProcessRequest();
            strategy.appendField(locator, this, "ProcessRequest", buffer, theProcessRequest);
        }
        {
            ProcessResponse theProcessResponse;
            theProcessResponse = this.getProcessResponse();
            strategy.appendField(locator, this, "ProcessResponse", buffer, theProcessResponse);
        }
        {
            Protocol theProtocol;
            theProtocol = this.getProtocol();
            // Protocol is written between ProcessResponse and Provenance.
            strategy.appendField(locator, this, "Protocol", buffer, theProtocol);
        }
        {
            Provenance theProvenance;
            theProvenance = this.getProvenance();
            strategy.appendField(locator, this, "Provenance", buffer, theProvenance);
        }
        {
            Questionnaire theQuestionnaire;
            theQuestionnaire = this.getQuestionnaire();
            strategy.appendField(locator, this, "Questionnaire", buffer, theQuestionnaire);
        }
        {
            QuestionnaireResponse theQuestionnaireResponse;
            theQuestionnaireResponse = this.getQuestionnaireResponse();
            strategy.appendField(locator, this, "QuestionnaireResponse", buffer, theQuestionnaireResponse);
        }
        {
            ReferralRequest theReferralRequest;
            theReferralRequest = this.getReferralRequest();
            strategy.appendField(locator, this, "ReferralRequest", buffer, theReferralRequest);
        }
        {
            RelatedPerson theRelatedPerson;
            theRelatedPerson = this.getRelatedPerson();
            // RelatedPerson is printed well after Person. Both appear in the text separately when
            // set.
            strategy.appendField(locator, this, "RelatedPerson", buffer, theRelatedPerson);
        }
        {
            RiskAssessment theRiskAssessment;
            theRiskAssessment = this.getRiskAssessment();
            strategy.appendField(locator, this, "RiskAssessment", buffer, theRiskAssessment);
        }
        {
            Schedule theSchedule;
            theSchedule = this.getSchedule();
            strategy.appendField(locator, this, "Schedule", buffer, theSchedule);
        }
        {
            SearchParameter theSearchParameter;
            theSearchParameter = this.getSearchParameter();
            strategy.appendField(locator, this, "SearchParameter", buffer, theSearchParameter);
        }
        {
            Sequence theSequence;
            theSequence = this.getSequence();
            strategy.appendField(locator, this, "Sequence", buffer, theSequence);
        }
        {
            Slot theSlot;
            theSlot = this.getSlot();
            // Slot is appended after Sequence and before Specimen.
            strategy.appendField(locator, this, "Slot", buffer, theSlot);
        }
        {
            Specimen theSpecimen;
            theSpecimen = this.getSpecimen();
            strategy.appendField(locator, this, "Specimen", buffer, theSpecimen);
        }
        {
            StructureDefinition theStructureDefinition;
            theStructureDefinition = this.getStructureDefinition();
            strategy.appendField(locator, this, "StructureDefinition", buffer, theStructureDefinition);
        }
        {
            StructureMap theStructureMap;
            theStructureMap = this.getStructureMap();
            strategy.appendField(locator, this, "StructureMap", buffer, theStructureMap);
        }
        {
            Subscription theSubscription;
            theSubscription = this.getSubscription();
            strategy.appendField(locator, this, "Subscription", buffer, theSubscription);
        }
        {
            Substance theSubstance;
            theSubstance = this.getSubstance();
            // Substance follows Subscription in the output, just as in propOrder.
            strategy.appendField(locator, this, "Substance", buffer, theSubstance);
        }
        {
            SupplyDelivery theSupplyDelivery;
            theSupplyDelivery = this.getSupplyDelivery();
            strategy.appendField(locator, this, "SupplyDelivery", buffer, theSupplyDelivery);
        }
        {
            SupplyRequest theSupplyRequest;
            theSupplyRequest = this.getSupplyRequest();
            strategy.appendField(locator, this, "SupplyRequest", buffer, theSupplyRequest);
        }
        {
            Task theTask;
            theTask = this.getTask();
            strategy.appendField(locator, this, "Task", buffer, theTask);
        }
        {
            TestScript theTestScript;
            theTestScript = this.getTestScript();
            strategy.appendField(locator, this, "TestScript", buffer, theTestScript);
        }
        {
            ValueSet theValueSet;
            theValueSet = this.getValueSet();
            // ValueSet is one of the last entries before VisionPrescription and
            // AllergyIntolerance.
            strategy.appendField(locator, this, "ValueSet", buffer, theValueSet);
        }
        {
            VisionPrescription theVisionPrescription;
            theVisionPrescription = this.getVisionPrescription();
            strategy.appendField(locator, this, "VisionPrescription", buffer, theVisionPrescription);
        }
        {
            AllergyIntolerance theAllergyIntolerance;
            theAllergyIntolerance = this.getAllergyIntolerance();
            // AllergyIntolerance is the final entry. appendEnd in append writes its closing after
            // this call returns.
            strategy.appendField(locator, this, "AllergyIntolerance", buffer, theAllergyIntolerance);
        }
        // Returns the caller's own buffer, now holding every slot's entry. No new builder is
        // created here.
        return buffer;
    }

}
