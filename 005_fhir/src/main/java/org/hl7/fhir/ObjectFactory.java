package org.hl7.fhir;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the org.hl7.fhir package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Account_QNAME = new QName("http://hl7.org/fhir", "Account");
    /**
     * The constants are static and final, so one QName per element is shared by every factory and
     * every JAXBElement built from it.
     */
    private final static QName _Appointment_QNAME = new QName("http://hl7.org/fhir", "Appointment");
    private final static QName _AppointmentResponse_QNAME = new QName("http://hl7.org/fhir", "AppointmentResponse");
    private final static QName _AuditEvent_QNAME = new QName("http://hl7.org/fhir", "AuditEvent");
    private final static QName _Basic_QNAME = new QName("http://hl7.org/fhir", "Basic");
    private final static QName _Binary_QNAME = new QName("http://hl7.org/fhir", "Binary");
    private final static QName _BodySite_QNAME = new QName("http://hl7.org/fhir", "BodySite");
    private final static QName _Bundle_QNAME = new QName("http://hl7.org/fhir", "Bundle");
    private final static QName _CarePlan_QNAME = new QName("http://hl7.org/fhir", "CarePlan");
    private final static QName _CareTeam_QNAME = new QName("http://hl7.org/fhir", "CareTeam");
    private final static QName _Claim_QNAME = new QName("http://hl7.org/fhir", "Claim");
    private final static QName _ClaimResponse_QNAME = new QName("http://hl7.org/fhir", "ClaimResponse");
    private final static QName _ClinicalImpression_QNAME = new QName("http://hl7.org/fhir", "ClinicalImpression");
    private final static QName _CodeSystem_QNAME = new QName("http://hl7.org/fhir", "CodeSystem");
    private final static QName _Communication_QNAME = new QName("http://hl7.org/fhir", "Communication");
    private final static QName _CommunicationRequest_QNAME = new QName("http://hl7.org/fhir", "CommunicationRequest");
    private final static QName _CompartmentDefinition_QNAME = new QName("http://hl7.org/fhir", "CompartmentDefinition");
    private final static QName _Composition_QNAME = new QName("http://hl7.org/fhir", "Composition");
    private final static QName _ConceptMap_QNAME = new QName("http://hl7.org/fhir", "ConceptMap");
    private final static QName _Condition_QNAME = new QName("http://hl7.org/fhir", "Condition");
    private final static QName _Conformance_QNAME = new QName("http://hl7.org/fhir", "Conformance");
    private final static QName _Contract_QNAME = new QName("http://hl7.org/fhir", "Contract");
    private final static QName _Coverage_QNAME = new QName("http://hl7.org/fhir", "Coverage");
    private final static QName _DataElement_QNAME = new QName("http://hl7.org/fhir", "DataElement");
    private final static QName _DecisionSupportRule_QNAME = new QName("http://hl7.org/fhir", "DecisionSupportRule");
    private final static QName _DecisionSupportServiceModule_QNAME = new QName("http://hl7.org/fhir", "DecisionSupportServiceModule");
    private final static QName _DetectedIssue_QNAME = new QName("http://hl7.org/fhir", "DetectedIssue");
    private final static QName _Device_QNAME = new QName("http://hl7.org/fhir", "Device");
    private final static QName _DeviceComponent_QNAME = new QName("http://hl7.org/fhir", "DeviceComponent");
    private final static QName _DeviceMetric_QNAME = new QName("http://hl7.org/fhir", "DeviceMetric");
    private final static QName _DeviceUseRequest_QNAME = new QName("http://hl7.org/fhir", "DeviceUseRequest");
    private final static QName _DeviceUseStatement_QNAME = new QName("http://hl7.org/fhir", "DeviceUseStatement");
    private final static QName _DiagnosticOrder_QNAME = new QName("http://hl7.org/fhir", "DiagnosticOrder");
    private final static QName _DiagnosticReport_QNAME = new QName("http://hl7.org/fhir", "DiagnosticReport");
    private final static QName _DocumentManifest_QNAME = new QName("http://hl7.org/fhir", "DocumentManifest");
    private final static QName _DocumentReference_QNAME = new QName("http://hl7.org/fhir", "DocumentReference");
    private final static QName _EligibilityRequest_QNAME = new QName("http://hl7.org/fhir", "EligibilityRequest");
    private final static QName _EligibilityResponse_QNAME = new QName("http://hl7.org/fhir", "EligibilityResponse");
    private final static QName _Encounter_QNAME = new QName("http://hl7.org/fhir", "Encounter");
    private final static QName _EnrollmentRequest_QNAME = new QName("http://hl7.org/fhir", "EnrollmentRequest");
    private final static QName _EnrollmentResponse_QNAME = new QName("http://hl7.org/fhir", "EnrollmentResponse");
    private final static QName _EpisodeOfCare_QNAME = new QName("http://hl7.org/fhir", "EpisodeOfCare");
    private final static QName _ExpansionProfile_QNAME = new QName("http://hl7.org/fhir", "ExpansionProfile");
    private final static QName _ExplanationOfBenefit_QNAME = new QName("http://hl7.org/fhir", "ExplanationOfBenefit");
    private final static QName _FamilyMemberHistory_QNAME = new QName("http://hl7.org/fhir", "FamilyMemberHistory");
    private final static QName _Flag_QNAME = new QName("http://hl7.org/fhir", "Flag");
    private final static QName _Goal_QNAME = new QName("http://hl7.org/fhir", "Goal");
    private final static QName _Group_QNAME = new QName("http://hl7.org/fhir", "Group");
    private final static QName _GuidanceResponse_QNAME = new QName("http://hl7.org/fhir", "GuidanceResponse");
    private final static QName _HealthcareService_QNAME = new QName("http://hl7.org/fhir", "HealthcareService");
    private final static QName _ImagingExcerpt_QNAME = new QName("http://hl7.org/fhir", "ImagingExcerpt");
    private final static QName _ImagingObjectSelection_QNAME = new QName("http://hl7.org/fhir", "ImagingObjectSelection");
    private final static QName _ImagingStudy_QNAME = new QName("http://hl7.org/fhir", "ImagingStudy");
    private final static QName _Immunization_QNAME = new QName("http://hl7.org/fhir", "Immunization");
    private final static QName _ImmunizationRecommendation_QNAME = new QName("http://hl7.org/fhir", "ImmunizationRecommendation");
    private final static QName _ImplementationGuide_QNAME = new QName("http://hl7.org/fhir", "ImplementationGuide");
    private final static QName _Library_QNAME = new QName("http://hl7.org/fhir", "Library");
    private final static QName _Linkage_QNAME = new QName("http://hl7.org/fhir", "Linkage");
    private final static QName _List_QNAME = new QName("http://hl7.org/fhir", "List");
    private final static QName _Location_QNAME = new QName("http://hl7.org/fhir", "Location");
    private final static QName _Measure_QNAME = new QName("http://hl7.org/fhir", "Measure");
    private final static QName _MeasureReport_QNAME = new QName("http://hl7.org/fhir", "MeasureReport");
    private final static QName _Media_QNAME = new QName("http://hl7.org/fhir", "Media");
    private final static QName _Medication_QNAME = new QName("http://hl7.org/fhir", "Medication");
    private final static QName _MedicationAdministration_QNAME = new QName("http://hl7.org/fhir", "MedicationAdministration");
    private final static QName _MedicationDispense_QNAME = new QName("http://hl7.org/fhir", "MedicationDispense");
    private final static QName _MedicationOrder_QNAME = new QName("http://hl7.org/fhir", "MedicationOrder");
    private final static QName _MedicationStatement_QNAME = new QName("http://hl7.org/fhir", "MedicationStatement");
    private final static QName _MessageHeader_QNAME = new QName("http://hl7.org/fhir", "MessageHeader");
    private final static QName _ModuleDefinition_QNAME = new QName("http://hl7.org/fhir", "ModuleDefinition");
    private final static QName _NamingSystem_QNAME = new QName("http://hl7.org/fhir", "NamingSystem");
    private final static QName _NutritionOrder_QNAME = new QName("http://hl7.org/fhir", "NutritionOrder");
    private final static QName _Observation_QNAME = new QName("http://hl7.org/fhir", "Observation");
    private final static QName _OperationDefinition_QNAME = new QName("http://hl7.org/fhir", "OperationDefinition");
    private final static QName _OperationOutcome_QNAME = new QName("http://hl7.org/fhir", "OperationOutcome");
    private final static QName _Order_QNAME = new QName("http://hl7.org/fhir", "Order");
    private final static QName _OrderResponse_QNAME = new QName("http://hl7.org/fhir", "OrderResponse");
    private final static QName _OrderSet_QNAME = new QName("http://hl7.org/fhir", "OrderSet");
    private final static QName _Organization_QNAME = new QName("http://hl7.org/fhir", "Organization");
    private final static QName _Parameters_QNAME = new QName("http://hl7.org/fhir", "Parameters");
    private final static QName _Patient_QNAME = new QName("http://hl7.org/fhir", "Patient");
    private final static QName _PaymentNotice_QNAME = new QName("http://hl7.org/fhir", "PaymentNotice");
    private final static QName _PaymentReconciliation_QNAME = new QName("http://hl7.org/fhir", "PaymentReconciliation");
    private final static QName _Person_QNAME = new QName("http://hl7.org/fhir", "Person");
    private final static QName _Practitioner_QNAME = new QName("http://hl7.org/fhir", "Practitioner");
    private final static QName _PractitionerRole_QNAME = new QName("http://hl7.org/fhir", "PractitionerRole");
    private final static QName _Procedure_QNAME = new QName("http://hl7.org/fhir", "Procedure");
    private final static QName _ProcedureRequest_QNAME = new QName("http://hl7.org/fhir", "ProcedureRequest");
    private final static QName _ProcessRequest_QNAME = new QName("http://hl7.org/fhir", "ProcessRequest");
    private final static QName _ProcessResponse_QNAME = new QName("http://hl7.org/fhir", "ProcessResponse");
    private final static QName _Protocol_QNAME = new QName("http://hl7.org/fhir", "Protocol");
    private final static QName _Provenance_QNAME = new QName("http://hl7.org/fhir", "Provenance");
    private final static QName _Questionnaire_QNAME = new QName("http://hl7.org/fhir", "Questionnaire");
    private final static QName _QuestionnaireResponse_QNAME = new QName("http://hl7.org/fhir", "QuestionnaireResponse");
    private final static QName _ReferralRequest_QNAME = new QName("http://hl7.org/fhir", "ReferralRequest");
    private final static QName _RelatedPerson_QNAME = new QName("http://hl7.org/fhir", "RelatedPerson");
    private final static QName _RiskAssessment_QNAME = new QName("http://hl7.org/fhir", "RiskAssessment");
    private final static QName _Schedule_QNAME = new QName("http://hl7.org/fhir", "Schedule");
    private final static QName _SearchParameter_QNAME = new QName("http://hl7.org/fhir", "SearchParameter");
    private final static QName _Sequence_QNAME = new QName("http://hl7.org/fhir", "Sequence");
    private final static QName _Slot_QNAME = new QName("http://hl7.org/fhir", "Slot");
    private final static QName _Specimen_QNAME = new QName("http://hl7.org/fhir", "Specimen");
    private final static QName _StructureDefinition_QNAME = new QName("http://hl7.org/fhir", "StructureDefinition");
    private final static QName _StructureMap_QNAME = new QName("http://hl7.org/fhir", "StructureMap");
    private final static QName _Subscription_QNAME = new QName("http://hl7.org/fhir", "Subscription");
    private final static QName _Substance_QNAME = new QName("http://hl7.org/fhir", "Substance");
    private final static QName _SupplyDelivery_QNAME = new QName("http://hl7.org/fhir", "SupplyDelivery");
    private final static QName _SupplyRequest_QNAME = new QName("http://hl7.org/fhir", "SupplyRequest");
    private final static QName _Task_QNAME = new QName("http://hl7.org/fhir", "Task");
    private final static QName _TestScript_QNAME = new QName("http://hl7.org/fhir", "TestScript");
    private final static QName _ValueSet_QNAME = new QName("http://hl7.org/fhir", "ValueSet");
    private final static QName _VisionPrescription_QNAME = new QName("http://hl7.org/fhir", "VisionPrescription");
    /**
     * This constant sits after VisionPrescription rather than in alphabetical order; JAXB looks
     * elements up by name, so the order of these fields has no effect.
     */
    private final static QName _AllergyIntolerance_QNAME = new QName("http://hl7.org/fhir", "AllergyIntolerance");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: org.hl7.fhir
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Account }
     * 
     */
    public Account createAccount() {
        // Every no-argument create method returns a new, empty instance and keeps no reference to
        // it, so callers own the object and can change it freely.
        return new Account();
    }

    /**
     * Create an instance of {@link Appointment }
     * 
     */
    public Appointment createAppointment() {
        return new Appointment();
    }

    /**
     * Create an instance of {@link AppointmentResponse }
     * 
     */
    public AppointmentResponse createAppointmentResponse() {
        return new AppointmentResponse();
    }

    /**
     * Create an instance of {@link AuditEvent }
     * 
     */
    public AuditEvent createAuditEvent() {
        return new AuditEvent();
    }

    /**
     * Create an instance of {@link Basic }
     * 
     */
    public Basic createBasic() {
        return new Basic();
    }

    /**
     * Create an instance of {@link Binary }
     * 
     */
    public Binary createBinary() {
        return new Binary();
    }

    /**
     * Create an instance of {@link BodySite }
     * 
     */
    public BodySite createBodySite() {
        return new BodySite();
    }

    /**
     * Create an instance of {@link Bundle }
     * 
     */
    public Bundle createBundle() {
        return new Bundle();
    }

    /**
     * Create an instance of {@link CarePlan }
     * 
     */
    public CarePlan createCarePlan() {
        return new CarePlan();
    }

    /**
     * Create an instance of {@link CareTeam }
     * 
     */
    public CareTeam createCareTeam() {
        return new CareTeam();
    }

    /**
     * Create an instance of {@link Claim }
     * 
     */
    public Claim createClaim() {
        return new Claim();
    }

    /**
     * Create an instance of {@link ClaimResponse }
     * 
     */
    public ClaimResponse createClaimResponse() {
        return new ClaimResponse();
    }

    /**
     * Create an instance of {@link ClinicalImpression }
     * 
     */
    public ClinicalImpression createClinicalImpression() {
        return new ClinicalImpression();
    }

    /**
     * Create an instance of {@link CodeSystem }
     * 
     */
    public CodeSystem createCodeSystem() {
        return new CodeSystem();
    }

    /**
     * Create an instance of {@link Communication }
     * 
     */
    public Communication createCommunication() {
        return new Communication();
    }

    /**
     * Create an instance of {@link CommunicationRequest }
     * 
     */
    public CommunicationRequest createCommunicationRequest() {
        return new CommunicationRequest();
    }

    /**
     * Create an instance of {@link CompartmentDefinition }
     * 
     */
    public CompartmentDefinition createCompartmentDefinition() {
        return new CompartmentDefinition();
    }

    /**
     * Create an instance of {@link Composition }
     * 
     */
    public Composition createComposition() {
        return new Composition();
    }

    /**
     * Create an instance of {@link ConceptMap }
     * 
     */
    public ConceptMap createConceptMap() {
        return new ConceptMap();
    }

    /**
     * Create an instance of {@link Condition }
     * 
     */
    public Condition createCondition() {
        return new Condition();
    }

    /**
     * Create an instance of {@link Conformance }
     * 
     */
    public Conformance createConformance() {
        return new Conformance();
    }

    /**
     * Create an instance of {@link Contract }
     * 
     */
    public Contract createContract() {
        return new Contract();
    }

    /**
     * Create an instance of {@link Coverage }
     * 
     */
    public Coverage createCoverage() {
        return new Coverage();
    }

    /**
     * Create an instance of {@link DataElement }
     * 
     */
    public DataElement createDataElement() {
        return new DataElement();
    }

    /**
     * Create an instance of {@link DecisionSupportRule }
     * 
     */
    public DecisionSupportRule createDecisionSupportRule() {
        return new DecisionSupportRule();
    }

    /**
     * Create an instance of {@link DecisionSupportServiceModule }
     * 
     */
    public DecisionSupportServiceModule createDecisionSupportServiceModule() {
        return new DecisionSupportServiceModule();
    }

    /**
     * Create an instance of {@link DetectedIssue }
     * 
     */
    public DetectedIssue createDetectedIssue() {
        return new DetectedIssue();
    }

    /**
     * Create an instance of {@link Device }
     * 
     */
    public Device createDevice() {
        return new Device();
    }

    /**
     * Create an instance of {@link DeviceComponent }
     * 
     */
    public DeviceComponent createDeviceComponent() {
        return new DeviceComponent();
    }

    /**
     * Create an instance of {@link DeviceMetric }
     * 
     */
    public DeviceMetric createDeviceMetric() {
        return new DeviceMetric();
    }

    /**
     * Create an instance of {@link DeviceUseRequest }
     * 
     */
    public DeviceUseRequest createDeviceUseRequest() {
        return new DeviceUseRequest();
    }

    /**
     * Create an instance of {@link DeviceUseStatement }
     * 
     */
    public DeviceUseStatement createDeviceUseStatement() {
        return new DeviceUseStatement();
    }

    /**
     * Create an instance of {@link DiagnosticOrder }
     * 
     */
    public DiagnosticOrder createDiagnosticOrder() {
        return new DiagnosticOrder();
    }

    /**
     * Create an instance of {@link DiagnosticReport }
     * 
     */
    public DiagnosticReport createDiagnosticReport() {
        return new DiagnosticReport();
    }

    /**
     * Create an instance of {@link DocumentManifest }
     * 
     */
    public DocumentManifest createDocumentManifest() {
        return new DocumentManifest();
    }

    /**
     * Create an instance of {@link DocumentReference }
     * 
     */
    public DocumentReference createDocumentReference() {
        return new DocumentReference();
    }

    /**
     * Create an instance of {@link EligibilityRequest }
     * 
     */
    public EligibilityRequest createEligibilityRequest() {
        return new EligibilityRequest();
    }

    /**
     * Create an instance of {@link EligibilityResponse }
     * 
     */
    public EligibilityResponse createEligibilityResponse() {
        return new EligibilityResponse();
    }

    /**
     * Create an instance of {@link Encounter }
     * 
     */
    public Encounter createEncounter() {
        return new Encounter();
    }

    /**
     * Create an instance of {@link EnrollmentRequest }
     * 
     */
    public EnrollmentRequest createEnrollmentRequest() {
        return new EnrollmentRequest();
    }

    /**
     * Create an instance of {@link EnrollmentResponse }
     * 
     */
    public EnrollmentResponse createEnrollmentResponse() {
        return new EnrollmentResponse();
    }

    /**
     * Create an instance of {@link EpisodeOfCare }
     * 
     */
    public EpisodeOfCare createEpisodeOfCare() {
        return new EpisodeOfCare();
    }

    /**
     * Create an instance of {@link ExpansionProfile }
     * 
     */
    public ExpansionProfile createExpansionProfile() {
        return new ExpansionProfile();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefit }
     * 
     */
    public ExplanationOfBenefit createExplanationOfBenefit() {
        return new ExplanationOfBenefit();
    }

    /**
     * Create an instance of {@link FamilyMemberHistory }
     * 
     */
    public FamilyMemberHistory createFamilyMemberHistory() {
        return new FamilyMemberHistory();
    }

    /**
     * Create an instance of {@link Flag }
     * 
     */
    public Flag createFlag() {
        return new Flag();
    }

    /**
     * Create an instance of {@link Goal }
     * 
     */
    public Goal createGoal() {
        return new Goal();
    }

    /**
     * Create an instance of {@link Group }
     * 
     */
    public Group createGroup() {
        return new Group();
    }

    /**
     * Create an instance of {@link GuidanceResponse }
     * 
     */
    public GuidanceResponse createGuidanceResponse() {
        return new GuidanceResponse();
    }

    /**
     * Create an instance of {@link HealthcareService }
     * 
     */
    public HealthcareService createHealthcareService() {
        return new HealthcareService();
    }

    /**
     * Create an instance of {@link ImagingExcerpt }
     * 
     */
    public ImagingExcerpt createImagingExcerpt() {
        return new ImagingExcerpt();
    }

    /**
     * Create an instance of {@link ImagingObjectSelection }
     * 
     */
    public ImagingObjectSelection createImagingObjectSelection() {
        return new ImagingObjectSelection();
    }

    /**
     * Create an instance of {@link ImagingStudy }
     * 
     */
    public ImagingStudy createImagingStudy() {
        return new ImagingStudy();
    }

    /**
     * Create an instance of {@link Immunization }
     * 
     */
    public Immunization createImmunization() {
        return new Immunization();
    }

    /**
     * Create an instance of {@link ImmunizationRecommendation }
     * 
     */
    public ImmunizationRecommendation createImmunizationRecommendation() {
        return new ImmunizationRecommendation();
    }

    /**
     * Create an instance of {@link ImplementationGuide }
     * 
     */
    public ImplementationGuide createImplementationGuide() {
        return new ImplementationGuide();
    }

    /**
     * Create an instance of {@link Library }
     * 
     */
    public Library createLibrary() {
        return new Library();
    }

    /**
     * Create an instance of {@link Linkage }
     * 
     */
    public Linkage createLinkage() {
        return new Linkage();
    }

    /**
     * Create an instance of {@link List }
     * 
     */
    public List createList() {
        return new List();
    }

    /**
     * Create an instance of {@link Location }
     * 
     */
    public Location createLocation() {
        return new Location();
    }

    /**
     * Create an instance of {@link Measure }
     * 
     */
    public Measure createMeasure() {
        return new Measure();
    }

    /**
     * Create an instance of {@link MeasureReport }
     * 
     */
    public MeasureReport createMeasureReport() {
        return new MeasureReport();
    }

    /**
     * Create an instance of {@link Media }
     * 
     */
    public Media createMedia() {
        return new Media();
    }

    /**
     * Create an instance of {@link Medication }
     * 
     */
    public Medication createMedication() {
        return new Medication();
    }

    /**
     * Create an instance of {@link MedicationAdministration }
     * 
     */
    public MedicationAdministration createMedicationAdministration() {
        return new MedicationAdministration();
    }

    /**
     * Create an instance of {@link MedicationDispense }
     * 
     */
    public MedicationDispense createMedicationDispense() {
        return new MedicationDispense();
    }

    /**
     * Create an instance of {@link MedicationOrder }
     * 
     */
    public MedicationOrder createMedicationOrder() {
        return new MedicationOrder();
    }

    /**
     * Create an instance of {@link MedicationStatement }
     * 
     */
    public MedicationStatement createMedicationStatement() {
        return new MedicationStatement();
    }

    /**
     * Create an instance of {@link MessageHeader }
     * 
     */
    public MessageHeader createMessageHeader() {
        return new MessageHeader();
    }

    /**
     * Create an instance of {@link ModuleDefinition }
     * 
     */
    public ModuleDefinition createModuleDefinition() {
        return new ModuleDefinition();
    }

    /**
     * Create an instance of {@link NamingSystem }
     * 
     */
    public NamingSystem createNamingSystem() {
        return new NamingSystem();
    }

    /**
     * Create an instance of {@link NutritionOrder }
     * 
     */
    public NutritionOrder createNutritionOrder() {
        return new NutritionOrder();
    }

    /**
     * Create an instance of {@link Observation }
     * 
     */
    public Observation createObservation() {
        return new Observation();
    }

    /**
     * Create an instance of {@link OperationDefinition }
     * 
     */
    public OperationDefinition createOperationDefinition() {
        return new OperationDefinition();
    }

    /**
     * Create an instance of {@link OperationOutcome }
     * 
     */
    public OperationOutcome createOperationOutcome() {
        return new OperationOutcome();
    }

    /**
     * Create an instance of {@link Order }
     * 
     */
    public Order createOrder() {
        return new Order();
    }

    /**
     * Create an instance of {@link OrderResponse }
     * 
     */
    public OrderResponse createOrderResponse() {
        return new OrderResponse();
    }

    /**
     * Create an instance of {@link OrderSet }
     * 
     */
    public OrderSet createOrderSet() {
        return new OrderSet();
    }

    /**
     * Create an instance of {@link Organization }
     * 
     */
    public Organization createOrganization() {
        return new Organization();
    }

    /**
     * Create an instance of {@link Parameters }
     * 
     */
    public Parameters createParameters() {
        return new Parameters();
    }

    /**
     * Create an instance of {@link Patient }
     * 
     */
    public Patient createPatient() {
        return new Patient();
    }

    /**
     * Create an instance of {@link PaymentNotice }
     * 
     */
    public PaymentNotice createPaymentNotice() {
        return new PaymentNotice();
    }

    /**
     * Create an instance of {@link PaymentReconciliation }
     * 
     */
    public PaymentReconciliation createPaymentReconciliation() {
        return new PaymentReconciliation();
    }

    /**
     * Create an instance of {@link Person }
     * 
     */
    public Person createPerson() {
        return new Person();
    }

    /**
     * Create an instance of {@link Practitioner }
     * 
     */
    public Practitioner createPractitioner() {
        return new Practitioner();
    }

    /**
     * Create an instance of {@link PractitionerRole }
     * 
     */
    public PractitionerRole createPractitionerRole() {
        return new PractitionerRole();
    }

    /**
     * Create an instance of {@link Procedure }
     * 
     */
    public Procedure createProcedure() {
        return new Procedure();
    }

    /**
     * Create an instance of {@link ProcedureRequest }
     * 
     */
    public ProcedureRequest createProcedureRequest() {
        return new ProcedureRequest();
    }

    /**
     * Create an instance of {@link ProcessRequest }
     * 
     */
    public ProcessRequest createProcessRequest() {
        return new ProcessRequest();
    }

    /**
     * Create an instance of {@link ProcessResponse }
     * 
     */
    public ProcessResponse createProcessResponse() {
        return new ProcessResponse();
    }

    /**
     * Create an instance of {@link Protocol }
     * 
     */
    public Protocol createProtocol() {
        return new Protocol();
    }

    /**
     * Create an instance of {@link Provenance }
     * 
     */
    public Provenance createProvenance() {
        return new Provenance();
    }

    /**
     * Create an instance of {@link Questionnaire }
     * 
     */
    public Questionnaire createQuestionnaire() {
        return new Questionnaire();
    }

    /**
     * Create an instance of {@link QuestionnaireResponse }
     * 
     */
    public QuestionnaireResponse createQuestionnaireResponse() {
        return new QuestionnaireResponse();
    }

    /**
     * Create an instance of {@link ReferralRequest }
     * 
     */
    public ReferralRequest createReferralRequest() {
        return new ReferralRequest();
    }

    /**
     * Create an instance of {@link RelatedPerson }
     * 
     */
    public RelatedPerson createRelatedPerson() {
        return new RelatedPerson();
    }

    /**
     * Create an instance of {@link RiskAssessment }
     * 
     */
    public RiskAssessment createRiskAssessment() {
        return new RiskAssessment();
    }

    /**
     * Create an instance of {@link Schedule }
     * 
     */
    public Schedule createSchedule() {
        return new Schedule();
    }

    /**
     * Create an instance of {@link SearchParameter }
     * 
     */
    public SearchParameter createSearchParameter() {
        return new SearchParameter();
    }

    /**
     * Create an instance of {@link Sequence }
     * 
     */
    public Sequence createSequence() {
        return new Sequence();
    }

    /**
     * Create an instance of {@link Slot }
     * 
     */
    public Slot createSlot() {
        return new Slot();
    }

    /**
     * Create an instance of {@link Specimen }
     * 
     */
    public Specimen createSpecimen() {
        return new Specimen();
    }

    /**
     * Create an instance of {@link StructureDefinition }
     * 
     */
    public StructureDefinition createStructureDefinition() {
        return new StructureDefinition();
    }

    /**
     * Create an instance of {@link StructureMap }
     * 
     */
    public StructureMap createStructureMap() {
        return new StructureMap();
    }

    /**
     * Create an instance of {@link Subscription }
     * 
     */
    public Subscription createSubscription() {
        return new Subscription();
    }

    /**
     * Create an instance of {@link Substance }
     * 
     */
    public Substance createSubstance() {
        return new Substance();
    }

    /**
     * Create an instance of {@link SupplyDelivery }
     * 
     */
    public SupplyDelivery createSupplyDelivery() {
        return new SupplyDelivery();
    }

    /**
     * Create an instance of {@link SupplyRequest }
     * 
     */
    public SupplyRequest createSupplyRequest() {
        return new SupplyRequest();
    }

    /**
     * Create an instance of {@link Task }
     * 
     */
    public Task createTask() {
        return new Task();
    }

    /**
     * Create an instance of {@link TestScript }
     * 
     */
    public TestScript createTestScript() {
        return new TestScript();
    }

    /**
     * Create an instance of {@link ValueSet }
     * 
     */
    public ValueSet createValueSet() {
        return new ValueSet();
    }

    /**
     * Create an instance of {@link VisionPrescription }
     * 
     */
    public VisionPrescription createVisionPrescription() {
        return new VisionPrescription();
    }

    /**
     * Create an instance of {@link AllergyIntolerance }
     * 
     */
    public AllergyIntolerance createAllergyIntolerance() {
        return new AllergyIntolerance();
    }

    /**
     * Create an instance of {@link AccountStatus }
     * 
     */
    public AccountStatus createAccountStatus() {
        // The status, code and mode types from here on get the same plain factory methods as the
        // resources; JAXB needs a factory method for every bound class in the package, not only
        // for root elements.
        return new AccountStatus();
    }

    /**
     * Create an instance of {@link AppointmentParticipant }
     * 
     */
    public AppointmentParticipant createAppointmentParticipant() {
        return new AppointmentParticipant();
    }

    /**
     * Create an instance of {@link ParticipantRequired }
     * 
     */
    public ParticipantRequired createParticipantRequired() {
        return new ParticipantRequired();
    }

    /**
     * Create an instance of {@link AppointmentStatus }
     * 
     */
    public AppointmentStatus createAppointmentStatus() {
        return new AppointmentStatus();
    }

    /**
     * Create an instance of {@link ParticipationStatus }
     * 
     */
    public ParticipationStatus createParticipationStatus() {
        return new ParticipationStatus();
    }

    /**
     * Create an instance of {@link AuditEventAgent }
     * 
     */
    public AuditEventAgent createAuditEventAgent() {
        return new AuditEventAgent();
    }

    /**
     * Create an instance of {@link AuditEventNetwork }
     * 
     */
    public AuditEventNetwork createAuditEventNetwork() {
        return new AuditEventNetwork();
    }

    /**
     * Create an instance of {@link AuditEventSource }
     * 
     */
    public AuditEventSource createAuditEventSource() {
        return new AuditEventSource();
    }

    /**
     * Create an instance of {@link AuditEventEntity }
     * 
     */
    public AuditEventEntity createAuditEventEntity() {
        return new AuditEventEntity();
    }

    /**
     * Create an instance of {@link AuditEventDetail }
     * 
     */
    public AuditEventDetail createAuditEventDetail() {
        return new AuditEventDetail();
    }

    /**
     * Create an instance of {@link AuditEventAction }
     * 
     */
    public AuditEventAction createAuditEventAction() {
        return new AuditEventAction();
    }

    /**
     * Create an instance of {@link AuditEventOutcome }
     * 
     */
    public AuditEventOutcome createAuditEventOutcome() {
        return new AuditEventOutcome();
    }

    /**
     * Create an instance of {@link AuditEventParticipantNetworkType }
     * 
     */
    public AuditEventParticipantNetworkType createAuditEventParticipantNetworkType() {
        return new AuditEventParticipantNetworkType();
    }

    /**
     * Create an instance of {@link BundleLink }
     * 
     */
    public BundleLink createBundleLink() {
        return new BundleLink();
    }

    /**
     * Create an instance of {@link BundleEntry }
     * 
     */
    public BundleEntry createBundleEntry() {
        return new BundleEntry();
    }

    /**
     * Create an instance of {@link BundleSearch }
     * 
     */
    public BundleSearch createBundleSearch() {
        return new BundleSearch();
    }

    /**
     * Create an instance of {@link BundleRequest }
     * 
     */
    public BundleRequest createBundleRequest() {
        return new BundleRequest();
    }

    /**
     * Create an instance of {@link BundleResponse }
     * 
     */
    public BundleResponse createBundleResponse() {
        return new BundleResponse();
    }

    /**
     * Create an instance of {@link HTTPVerb }
     * 
     */
    public HTTPVerb createHTTPVerb() {
        return new HTTPVerb();
    }

    /**
     * Create an instance of {@link SearchEntryMode }
     * 
     */
    public SearchEntryMode createSearchEntryMode() {
        return new SearchEntryMode();
    }

    /**
     * Create an instance of {@link BundleType }
     * 
     */
    public BundleType createBundleType() {
        return new BundleType();
    }

    /**
     * Create an instance of {@link CarePlanRelatedPlan }
     * 
     */
    public CarePlanRelatedPlan createCarePlanRelatedPlan() {
        return new CarePlanRelatedPlan();
    }

    /**
     * Create an instance of {@link CarePlanParticipant }
     * 
     */
    public CarePlanParticipant createCarePlanParticipant() {
        return new CarePlanParticipant();
    }

    /**
     * Create an instance of {@link CarePlanActivity }
     * 
     */
    public CarePlanActivity createCarePlanActivity() {
        return new CarePlanActivity();
    }

    /**
     * Create an instance of {@link CarePlanDetail }
     * 
     */
    public CarePlanDetail createCarePlanDetail() {
        return new CarePlanDetail();
    }

    /**
     * Create an instance of {@link CarePlanStatus }
     * 
     */
    public CarePlanStatus createCarePlanStatus() {
        return new CarePlanStatus();
    }

    /**
     * Create an instance of {@link CarePlanRelationship }
     * 
     */
    public CarePlanRelationship createCarePlanRelationship() {
        return new CarePlanRelationship();
    }

    /**
     * Create an instance of {@link CarePlanActivityStatus }
     * 
     */
    public CarePlanActivityStatus createCarePlanActivityStatus() {
        return new CarePlanActivityStatus();
    }

    /**
     * Create an instance of {@link CareTeamParticipant }
     * 
     */
    public CareTeamParticipant createCareTeamParticipant() {
        return new CareTeamParticipant();
    }

    /**
     * Create an instance of {@link ClaimRelated }
     * 
     */
    public ClaimRelated createClaimRelated() {
        return new ClaimRelated();
    }

    /**
     * Create an instance of {@link ClaimPayee }
     * 
     */
    public ClaimPayee createClaimPayee() {
        return new ClaimPayee();
    }

    /**
     * Create an instance of {@link ClaimDiagnosis }
     * 
     */
    public ClaimDiagnosis createClaimDiagnosis() {
        return new ClaimDiagnosis();
    }

    /**
     * Create an instance of {@link ClaimProcedure }
     * 
     */
    public ClaimProcedure createClaimProcedure() {
        return new ClaimProcedure();
    }

    /**
     * Create an instance of {@link ClaimCoverage }
     * 
     */
    public ClaimCoverage createClaimCoverage() {
        return new ClaimCoverage();
    }

    /**
     * Create an instance of {@link ClaimOnset }
     * 
     */
    public ClaimOnset createClaimOnset() {
        return new ClaimOnset();
    }

    /**
     * Create an instance of {@link ClaimItem }
     * 
     */
    public ClaimItem createClaimItem() {
        return new ClaimItem();
    }

    /**
     * Create an instance of {@link ClaimDetail }
     * 
     */
    public ClaimDetail createClaimDetail() {
        return new ClaimDetail();
    }

    /**
     * Create an instance of {@link ClaimSubDetail }
     * 
     */
    public ClaimSubDetail createClaimSubDetail() {
        return new ClaimSubDetail();
    }

    /**
     * Create an instance of {@link ClaimProsthesis }
     * 
     */
    public ClaimProsthesis createClaimProsthesis() {
        return new ClaimProsthesis();
    }

    /**
     * Create an instance of {@link ClaimMissingTeeth }
     * 
     */
    public ClaimMissingTeeth createClaimMissingTeeth() {
        return new ClaimMissingTeeth();
    }

    /**
     * Create an instance of {@link ClaimType }
     * 
     */
    public ClaimType createClaimType() {
        return new ClaimType();
    }

    /**
     * Create an instance of {@link Use }
     * 
     */
    public Use createUse() {
        return new Use();
    }

    /**
     * Create an instance of {@link ClaimResponseItem }
     * 
     */
    public ClaimResponseItem createClaimResponseItem() {
        return new ClaimResponseItem();
    }

    /**
     * Create an instance of {@link ClaimResponseAdjudication }
     * 
     */
    public ClaimResponseAdjudication createClaimResponseAdjudication() {
        return new ClaimResponseAdjudication();
    }

    /**
     * Create an instance of {@link ClaimResponseDetail }
     * 
     */
    public ClaimResponseDetail createClaimResponseDetail() {
        return new ClaimResponseDetail();
    }

    /**
     * Create an instance of {@link ClaimResponseAdjudication1 }
     * 
     */
    public ClaimResponseAdjudication1 createClaimResponseAdjudication1() {
        // The numbered names such as ClaimResponseAdjudication1 to ClaimResponseAdjudication4 are
        // separate classes, not versions of one class; each needs its own factory method, and a
        // suffix must not be dropped or merged.
        return new ClaimResponseAdjudication1();
    }

    /**
     * Create an instance of {@link ClaimResponseSubDetail }
     * 
     */
    public ClaimResponseSubDetail createClaimResponseSubDetail() {
        return new ClaimResponseSubDetail();
    }

    /**
     * Create an instance of {@link ClaimResponseAdjudication2 }
     * 
     */
    public ClaimResponseAdjudication2 createClaimResponseAdjudication2() {
        return new ClaimResponseAdjudication2();
    }

    /**
     * Create an instance of {@link ClaimResponseAddItem }
     * 
     */
    public ClaimResponseAddItem createClaimResponseAddItem() {
        return new ClaimResponseAddItem();
    }

    /**
     * Create an instance of {@link ClaimResponseAdjudication3 }
     * 
     */
    public ClaimResponseAdjudication3 createClaimResponseAdjudication3() {
        return new ClaimResponseAdjudication3();
    }

    /**
     * Create an instance of {@link ClaimResponseDetail1 }
     * 
     */
    public ClaimResponseDetail1 createClaimResponseDetail1() {
        return new ClaimResponseDetail1();
    }

    /**
     * Create an instance of {@link ClaimResponseAdjudication4 }
     * 
     */
    public ClaimResponseAdjudication4 createClaimResponseAdjudication4() {
        return new ClaimResponseAdjudication4();
    }

    /**
     * Create an instance of {@link ClaimResponseError }
     * 
     */
    public ClaimResponseError createClaimResponseError() {
        return new ClaimResponseError();
    }

    /**
     * Create an instance of {@link ClaimResponseNote }
     * 
     */
    public ClaimResponseNote createClaimResponseNote() {
        return new ClaimResponseNote();
    }

    /**
     * Create an instance of {@link ClaimResponseCoverage }
     * 
     */
    public ClaimResponseCoverage createClaimResponseCoverage() {
        return new ClaimResponseCoverage();
    }

    /**
     * Create an instance of {@link ClinicalImpressionInvestigations }
     * 
     */
    public ClinicalImpressionInvestigations createClinicalImpressionInvestigations() {
        return new ClinicalImpressionInvestigations();
    }

    /**
     * Create an instance of {@link ClinicalImpressionFinding }
     * 
     */
    public ClinicalImpressionFinding createClinicalImpressionFinding() {
        return new ClinicalImpressionFinding();
    }

    /**
     * Create an instance of {@link ClinicalImpressionRuledOut }
     * 
     */
    public ClinicalImpressionRuledOut createClinicalImpressionRuledOut() {
        return new ClinicalImpressionRuledOut();
    }

    /**
     * Create an instance of {@link ClinicalImpressionStatus }
     * 
     */
    public ClinicalImpressionStatus createClinicalImpressionStatus() {
        return new ClinicalImpressionStatus();
    }

    /**
     * Create an instance of {@link CodeSystemContact }
     * 
     */
    public CodeSystemContact createCodeSystemContact() {
        return new CodeSystemContact();
    }

    /**
     * Create an instance of {@link CodeSystemFilter }
     * 
     */
    public CodeSystemFilter createCodeSystemFilter() {
        return new CodeSystemFilter();
    }

    /**
     * Create an instance of {@link CodeSystemProperty }
     * 
     */
    public CodeSystemProperty createCodeSystemProperty() {
        return new CodeSystemProperty();
    }

    /**
     * Create an instance of {@link CodeSystemConcept }
     * 
     */
    public CodeSystemConcept createCodeSystemConcept() {
        return new CodeSystemConcept();
    }

    /**
     * Create an instance of {@link CodeSystemDesignation }
     * 
     */
    public CodeSystemDesignation createCodeSystemDesignation() {
        return new CodeSystemDesignation();
    }

    /**
     * Create an instance of {@link CodeSystemProperty1 }
     * 
     */
    public CodeSystemProperty1 createCodeSystemProperty1() {
        return new CodeSystemProperty1();
    }

    /**
     * Create an instance of {@link PropertyType }
     * 
     */
    public PropertyType createPropertyType() {
        return new PropertyType();
    }

    /**
     * Create an instance of {@link CodeSystemContentMode }
     * 
     */
    public CodeSystemContentMode createCodeSystemContentMode() {
        return new CodeSystemContentMode();
    }

    /**
     * Create an instance of {@link CommunicationPayload }
     * 
     */
    public CommunicationPayload createCommunicationPayload() {
        return new CommunicationPayload();
    }

    /**
     * Create an instance of {@link CommunicationStatus }
     * 
     */
    public CommunicationStatus createCommunicationStatus() {
        return new CommunicationStatus();
    }

    /**
     * Create an instance of {@link CommunicationRequestPayload }
     * 
     */
    public CommunicationRequestPayload createCommunicationRequestPayload() {
        return new CommunicationRequestPayload();
    }

    /**
     * Create an instance of {@link CommunicationRequestStatus }
     * 
     */
    public CommunicationRequestStatus createCommunicationRequestStatus() {
        return new CommunicationRequestStatus();
    }

    /**
     * Create an instance of {@link CompartmentDefinitionContact }
     * 
     */
    public CompartmentDefinitionContact createCompartmentDefinitionContact() {
        return new CompartmentDefinitionContact();
    }

    /**
     * Create an instance of {@link CompartmentDefinitionResource }
     * 
     */
    public CompartmentDefinitionResource createCompartmentDefinitionResource() {
        return new CompartmentDefinitionResource();
    }

    /**
     * Create an instance of {@link CompartmentType }
     * 
     */
    public CompartmentType createCompartmentType() {
        return new CompartmentType();
    }

    /**
     * Create an instance of {@link CompositionAttester }
     * 
     */
    public CompositionAttester createCompositionAttester() {
        return new CompositionAttester();
    }

    /**
     * Create an instance of {@link CompositionEvent }
     * 
     */
    public CompositionEvent createCompositionEvent() {
        return new CompositionEvent();
    }

    /**
     * Create an instance of {@link CompositionSection }
     * 
     */
    public CompositionSection createCompositionSection() {
        return new CompositionSection();
    }

    /**
     * Create an instance of {@link CompositionStatus }
     * 
     */
    public CompositionStatus createCompositionStatus() {
        return new CompositionStatus();
    }

    /**
     * Create an instance of {@link CompositionAttestationMode }
     * 
     */
    public CompositionAttestationMode createCompositionAttestationMode() {
        return new CompositionAttestationMode();
    }

    /**
     * Create an instance of {@link ConceptMapContact }
     * 
     */
    public ConceptMapContact createConceptMapContact() {
        return new ConceptMapContact();
    }

    /**
     * Create an instance of {@link ConceptMapElement }
     * 
     */
    public ConceptMapElement createConceptMapElement() {
        return new ConceptMapElement();
    }

    /**
     * Create an instance of {@link ConceptMapTarget }
     * 
     */
    public ConceptMapTarget createConceptMapTarget() {
        return new ConceptMapTarget();
    }

    /**
     * Create an instance of {@link ConceptMapDependsOn }
     * 
     */
    public ConceptMapDependsOn createConceptMapDependsOn() {
        return new ConceptMapDependsOn();
    }

    /**
     * Create an instance of {@link ConditionStage }
     * 
     */
    public ConditionStage createConditionStage() {
        return new ConditionStage();
    }

    /**
     * Create an instance of {@link ConditionEvidence }
     * 
     */
    public ConditionEvidence createConditionEvidence() {
        return new ConditionEvidence();
    }

    /**
     * Create an instance of {@link ConditionVerificationStatus }
     * 
     */
    public ConditionVerificationStatus createConditionVerificationStatus() {
        return new ConditionVerificationStatus();
    }

    /**
     * Create an instance of {@link ConformanceContact }
     * 
     */
    public ConformanceContact createConformanceContact() {
        return new ConformanceContact();
    }

    /**
     * Create an instance of {@link ConformanceSoftware }
     * 
     */
    public ConformanceSoftware createConformanceSoftware() {
        return new ConformanceSoftware();
    }

    /**
     * Create an instance of {@link ConformanceImplementation }
     * 
     */
    public ConformanceImplementation createConformanceImplementation() {
        return new ConformanceImplementation();
    }

    /**
     * Create an instance of {@link ConformanceRest }
     * 
     */
    public ConformanceRest createConformanceRest() {
        return new ConformanceRest();
    }

    /**
     * Create an instance of {@link ConformanceSecurity }
     * 
     */
    public ConformanceSecurity createConformanceSecurity() {
        return new ConformanceSecurity();
    }

    /**
     * Create an instance of {@link ConformanceCertificate }
     * 
     */
    public ConformanceCertificate createConformanceCertificate() {
        return new ConformanceCertificate();
    }

    /**
     * Create an instance of {@link ConformanceResource }
     * 
     */
    public ConformanceResource createConformanceResource() {
        return new ConformanceResource();
    }

    /**
     * Create an instance of {@link ConformanceInteraction }
     * 
     */
    public ConformanceInteraction createConformanceInteraction() {
        return new ConformanceInteraction();
    }

    /**
     * Create an instance of {@link ConformanceSearchParam }
     * 
     */
    public ConformanceSearchParam createConformanceSearchParam() {
        return new ConformanceSearchParam();
    }

    /**
     * Create an instance of {@link ConformanceInteraction1 }
     * 
     */
    public ConformanceInteraction1 createConformanceInteraction1() {
        return new ConformanceInteraction1();
    }

    /**
     * Create an instance of {@link ConformanceOperation }
     * 
     */
    public ConformanceOperation createConformanceOperation() {
        return new ConformanceOperation();
    }

    /**
     * Create an instance of {@link ConformanceMessaging }
     * 
     */
    public ConformanceMessaging createConformanceMessaging() {
        return new ConformanceMessaging();
    }

    /**
     * Create an instance of {@link ConformanceEndpoint }
     * 
     */
    public ConformanceEndpoint createConformanceEndpoint() {
        return new ConformanceEndpoint();
    }

    /**
     * Create an instance of {@link ConformanceEvent }
     * 
     */
    public ConformanceEvent createConformanceEvent() {
        return new ConformanceEvent();
    }

    /**
     * Create an instance of {@link ConformanceDocument }
     * 
     */
    public ConformanceDocument createConformanceDocument() {
        return new ConformanceDocument();
    }

    /**
     * Create an instance of {@link DocumentMode }
     * 
     */
    public DocumentMode createDocumentMode() {
        return new DocumentMode();
    }

    /**
     * Create an instance of {@link SystemRestfulInteraction }
     * 
     */
    public SystemRestfulInteraction createSystemRestfulInteraction() {
        return new SystemRestfulInteraction();
    }

    /**
     * Create an instance of {@link ResourceVersionPolicy }
     * 
     */
    public ResourceVersionPolicy createResourceVersionPolicy() {
        return new ResourceVersionPolicy();
    }

    /**
     * Create an instance of {@link RestfulConformanceMode }
     * 
     */
    public RestfulConformanceMode createRestfulConformanceMode() {
        return new RestfulConformanceMode();
    }

    /**
     * Create an instance of {@link TypeRestfulInteraction }
     * 
     */
    public TypeRestfulInteraction createTypeRestfulInteraction() {
        return new TypeRestfulInteraction();
    }

    /**
     * Create an instance of {@link ConditionalDeleteStatus }
     * 
     */
    public ConditionalDeleteStatus createConditionalDeleteStatus() {
        return new ConditionalDeleteStatus();
    }

    /**
     * Create an instance of {@link ConformanceStatementKind }
     * 
     */
    public ConformanceStatementKind createConformanceStatementKind() {
        return new ConformanceStatementKind();
    }

    /**
     * Create an instance of {@link SearchModifierCode }
     * 
     */
    public SearchModifierCode createSearchModifierCode() {
        return new SearchModifierCode();
    }

    /**
     * Create an instance of {@link ConformanceEventMode }
     * 
     */
    public ConformanceEventMode createConformanceEventMode() {
        return new ConformanceEventMode();
    }

    /**
     * Create an instance of {@link MessageSignificanceCategory }
     * 
     */
    public MessageSignificanceCategory createMessageSignificanceCategory() {
        return new MessageSignificanceCategory();
    }

    /**
     * Create an instance of {@link UnknownContentCode }
     * 
     */
    public UnknownContentCode createUnknownContentCode() {
        return new UnknownContentCode();
    }

    /**
     * Create an instance of {@link TransactionMode }
     * 
     */
    public TransactionMode createTransactionMode() {
        return new TransactionMode();
    }

    /**
     * Create an instance of {@link ContractAgent }
     * 
     */
    public ContractAgent createContractAgent() {
        return new ContractAgent();
    }

    /**
     * Create an instance of {@link ContractSigner }
     * 
     */
    public ContractSigner createContractSigner() {
        return new ContractSigner();
    }

    /**
     * Create an instance of {@link ContractValuedItem }
     * 
     */
    public ContractValuedItem createContractValuedItem() {
        return new ContractValuedItem();
    }

    /**
     * Create an instance of {@link ContractTerm }
     * 
     */
    public ContractTerm createContractTerm() {
        return new ContractTerm();
    }

    /**
     * Create an instance of {@link ContractAgent1 }
     * 
     */
    public ContractAgent1 createContractAgent1() {
        return new ContractAgent1();
    }

    /**
     * Create an instance of {@link ContractValuedItem1 }
     * 
     */
    public ContractValuedItem1 createContractValuedItem1() {
        return new ContractValuedItem1();
    }

    /**
     * Create an instance of {@link ContractFriendly }
     * 
     */
    public ContractFriendly createContractFriendly() {
        return new ContractFriendly();
    }

    /**
     * Create an instance of {@link ContractLegal }
     * 
     */
    public ContractLegal createContractLegal() {
        return new ContractLegal();
    }

    /**
     * Create an instance of {@link ContractRule }
     * 
     */
    public ContractRule createContractRule() {
        return new ContractRule();
    }

    /**
     * Create an instance of {@link DataElementContact }
     * 
     */
    public DataElementContact createDataElementContact() {
        return new DataElementContact();
    }

    /**
     * Create an instance of {@link DataElementMapping }
     * 
     */
    public DataElementMapping createDataElementMapping() {
        return new DataElementMapping();
    }

    /**
     * Create an instance of {@link DataElementStringency }
     * 
     */
    public DataElementStringency createDataElementStringency() {
        return new DataElementStringency();
    }

    /**
     * Create an instance of {@link DetectedIssueMitigation }
     * 
     */
    public DetectedIssueMitigation createDetectedIssueMitigation() {
        return new DetectedIssueMitigation();
    }

    /**
     * Create an instance of {@link DetectedIssueSeverity }
     * 
     */
    public DetectedIssueSeverity createDetectedIssueSeverity() {
        return new DetectedIssueSeverity();
    }

    /**
     * Create an instance of {@link DeviceStatus }
     * 
     */
    public DeviceStatus createDeviceStatus() {
        return new DeviceStatus();
    }

    /**
     * Create an instance of {@link DeviceComponentProductionSpecification }
     * 
     */
    public DeviceComponentProductionSpecification createDeviceComponentProductionSpecification() {
        return new DeviceComponentProductionSpecification();
    }

    /**
     * Create an instance of {@link MeasmntPrinciple }
     * 
     */
    public MeasmntPrinciple createMeasmntPrinciple() {
        return new MeasmntPrinciple();
    }

    /**
     * Create an instance of {@link DeviceMetricCalibration }
     * 
     */
    public DeviceMetricCalibration createDeviceMetricCalibration() {
        return new DeviceMetricCalibration();
    }

    /**
     * Create an instance of {@link DeviceMetricColor }
     * 
     */
    public DeviceMetricColor createDeviceMetricColor() {
        return new DeviceMetricColor();
    }

    /**
     * Create an instance of {@link DeviceMetricCalibrationState }
     * 
     */
    public DeviceMetricCalibrationState createDeviceMetricCalibrationState() {
        return new DeviceMetricCalibrationState();
    }

    /**
     * Create an instance of {@link DeviceMetricCalibrationType }
     * 
     */
    public DeviceMetricCalibrationType createDeviceMetricCalibrationType() {
        return new DeviceMetricCalibrationType();
    }

    /**
     * Create an instance of {@link DeviceMetricCategory }
     * 
     */
    public DeviceMetricCategory createDeviceMetricCategory() {
        return new DeviceMetricCategory();
    }

    /**
     * Create an instance of {@link DeviceMetricOperationalStatus }
     * 
     */
    public DeviceMetricOperationalStatus createDeviceMetricOperationalStatus() {
        return new DeviceMetricOperationalStatus();
    }

    /**
     * Create an instance of {@link DeviceUseRequestStatus }
     * 
     */
    public DeviceUseRequestStatus createDeviceUseRequestStatus() {
        return new DeviceUseRequestStatus();
    }

    /**
     * Create an instance of {@link DeviceUseRequestPriority }
     * 
     */
    public DeviceUseRequestPriority createDeviceUseRequestPriority() {
        return new DeviceUseRequestPriority();
    }

    /**
     * Create an instance of {@link DiagnosticOrderEvent }
     * 
     */
    public DiagnosticOrderEvent createDiagnosticOrderEvent() {
        return new DiagnosticOrderEvent();
    }

    /**
     * Create an instance of {@link DiagnosticOrderItem }
     * 
     */
    public DiagnosticOrderItem createDiagnosticOrderItem() {
        return new DiagnosticOrderItem();
    }

    /**
     * Create an instance of {@link DiagnosticOrderStatus }
     * 
     */
    public DiagnosticOrderStatus createDiagnosticOrderStatus() {
        return new DiagnosticOrderStatus();
    }

    /**
     * Create an instance of {@link DiagnosticOrderPriority }
     * 
     */
    public DiagnosticOrderPriority createDiagnosticOrderPriority() {
        return new DiagnosticOrderPriority();
    }

    /**
     * Create an instance of {@link DiagnosticReportImage }
     * 
     */
    public DiagnosticReportImage createDiagnosticReportImage() {
        return new DiagnosticReportImage();
    }

    /**
     * Create an instance of {@link DiagnosticReportStatus }
     * 
     */
    public DiagnosticReportStatus createDiagnosticReportStatus() {
        return new DiagnosticReportStatus();
    }

    /**
     * Create an instance of {@link DocumentManifestContent }
     * 
     */
    public DocumentManifestContent createDocumentManifestContent() {
        return new DocumentManifestContent();
    }

    /**
     * Create an instance of {@link DocumentManifestRelated }
     * 
     */
    public DocumentManifestRelated createDocumentManifestRelated() {
        return new DocumentManifestRelated();
    }

    /**
     * Create an instance of {@link DocumentReferenceRelatesTo }
     * 
     */
    public DocumentReferenceRelatesTo createDocumentReferenceRelatesTo() {
        return new DocumentReferenceRelatesTo();
    }

    /**
     * Create an instance of {@link DocumentReferenceContent }
     * 
     */
    public DocumentReferenceContent createDocumentReferenceContent() {
        return new DocumentReferenceContent();
    }

    /**
     * Create an instance of {@link DocumentReferenceContext }
     * 
     */
    public DocumentReferenceContext createDocumentReferenceContext() {
        return new DocumentReferenceContext();
    }

    /**
     * Create an instance of {@link DocumentReferenceRelated }
     * 
     */
    public DocumentReferenceRelated createDocumentReferenceRelated() {
        return new DocumentReferenceRelated();
    }

    /**
     * Create an instance of {@link DocumentRelationshipType }
     * 
     */
    public DocumentRelationshipType createDocumentRelationshipType() {
        return new DocumentRelationshipType();
    }

    /**
     * Create an instance of {@link EligibilityResponseBenefitBalance }
     * 
     */
    public EligibilityResponseBenefitBalance createEligibilityResponseBenefitBalance() {
        return new EligibilityResponseBenefitBalance();
    }

    /**
     * Create an instance of {@link EligibilityResponseFinancial }
     * 
     */
    public EligibilityResponseFinancial createEligibilityResponseFinancial() {
        return new EligibilityResponseFinancial();
    }

    /**
     * Create an instance of {@link EligibilityResponseError }
     * 
     */
    public EligibilityResponseError createEligibilityResponseError() {
        return new EligibilityResponseError();
    }

    /**
     * Create an instance of {@link EncounterStatusHistory }
     * 
     */
    public EncounterStatusHistory createEncounterStatusHistory() {
        return new EncounterStatusHistory();
    }

    /**
     * Create an instance of {@link EncounterParticipant }
     * 
     */
    public EncounterParticipant createEncounterParticipant() {
        return new EncounterParticipant();
    }

    /**
     * Create an instance of {@link EncounterHospitalization }
     * 
     */
    public EncounterHospitalization createEncounterHospitalization() {
        return new EncounterHospitalization();
    }

    /**
     * Create an instance of {@link EncounterLocation }
     * 
     */
    public EncounterLocation createEncounterLocation() {
        return new EncounterLocation();
    }

    /**
     * Create an instance of {@link EncounterLocationStatus }
     * 
     */
    public EncounterLocationStatus createEncounterLocationStatus() {
        return new EncounterLocationStatus();
    }

    /**
     * Create an instance of {@link EncounterClass }
     * 
     */
    public EncounterClass createEncounterClass() {
        return new EncounterClass();
    }

    /**
     * Create an instance of {@link EncounterState }
     * 
     */
    public EncounterState createEncounterState() {
        return new EncounterState();
    }

    /**
     * Create an instance of {@link EpisodeOfCareStatusHistory }
     * 
     */
    public EpisodeOfCareStatusHistory createEpisodeOfCareStatusHistory() {
        return new EpisodeOfCareStatusHistory();
    }

    /**
     * Create an instance of {@link EpisodeOfCareStatus }
     * 
     */
    public EpisodeOfCareStatus createEpisodeOfCareStatus() {
        return new EpisodeOfCareStatus();
    }

    /**
     * Create an instance of {@link ExpansionProfileContact }
     * 
     */
    public ExpansionProfileContact createExpansionProfileContact() {
        return new ExpansionProfileContact();
    }

    /**
     * Create an instance of {@link ExpansionProfileCodeSystem }
     * 
     */
    public ExpansionProfileCodeSystem createExpansionProfileCodeSystem() {
        return new ExpansionProfileCodeSystem();
    }

    /**
     * Create an instance of {@link ExpansionProfileInclude }
     * 
     */
    public ExpansionProfileInclude createExpansionProfileInclude() {
        return new ExpansionProfileInclude();
    }

    /**
     * Create an instance of {@link ExpansionProfileCodeSystem1 }
     * 
     */
    public ExpansionProfileCodeSystem1 createExpansionProfileCodeSystem1() {
        // ExpansionProfileCodeSystem, ExpansionProfileCodeSystem1 and ExpansionProfileCodeSystem2
        // are three distinct types, so a caller has to pick the one the enclosing field declares.
        return new ExpansionProfileCodeSystem1();
    }

    /**
     * Create an instance of {@link ExpansionProfileExclude }
     * 
     */
    public ExpansionProfileExclude createExpansionProfileExclude() {
        return new ExpansionProfileExclude();
    }

    /**
     * Create an instance of {@link ExpansionProfileCodeSystem2 }
     * 
     */
    public ExpansionProfileCodeSystem2 createExpansionProfileCodeSystem2() {
        return new ExpansionProfileCodeSystem2();
    }

    /**
     * Create an instance of {@link ExpansionProfileDesignation }
     * 
     */
    public ExpansionProfileDesignation createExpansionProfileDesignation() {
        return new ExpansionProfileDesignation();
    }

    /**
     * Create an instance of {@link ExpansionProfileInclude1 }
     * 
     */
    public ExpansionProfileInclude1 createExpansionProfileInclude1() {
        return new ExpansionProfileInclude1();
    }

    /**
     * Create an instance of {@link ExpansionProfileDesignation1 }
     * 
     */
    public ExpansionProfileDesignation1 createExpansionProfileDesignation1() {
        return new ExpansionProfileDesignation1();
    }

    /**
     * Create an instance of {@link ExpansionProfileExclude1 }
     * 
     */
    public ExpansionProfileExclude1 createExpansionProfileExclude1() {
        return new ExpansionProfileExclude1();
    }

    /**
     * Create an instance of {@link ExpansionProfileDesignation2 }
     * 
     */
    public ExpansionProfileDesignation2 createExpansionProfileDesignation2() {
        return new ExpansionProfileDesignation2();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitRelated }
     * 
     */
    public ExplanationOfBenefitRelated createExplanationOfBenefitRelated() {
        return new ExplanationOfBenefitRelated();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitPayee }
     * 
     */
    public ExplanationOfBenefitPayee createExplanationOfBenefitPayee() {
        return new ExplanationOfBenefitPayee();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitDiagnosis }
     * 
     */
    public ExplanationOfBenefitDiagnosis createExplanationOfBenefitDiagnosis() {
        return new ExplanationOfBenefitDiagnosis();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitProcedure }
     * 
     */
    public ExplanationOfBenefitProcedure createExplanationOfBenefitProcedure() {
        return new ExplanationOfBenefitProcedure();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitCoverage }
     * 
     */
    public ExplanationOfBenefitCoverage createExplanationOfBenefitCoverage() {
        return new ExplanationOfBenefitCoverage();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitOnset }
     * 
     */
    public ExplanationOfBenefitOnset createExplanationOfBenefitOnset() {
        return new ExplanationOfBenefitOnset();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitItem }
     * 
     */
    public ExplanationOfBenefitItem createExplanationOfBenefitItem() {
        return new ExplanationOfBenefitItem();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitAdjudication }
     * 
     */
    public ExplanationOfBenefitAdjudication createExplanationOfBenefitAdjudication() {
        return new ExplanationOfBenefitAdjudication();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitDetail }
     * 
     */
    public ExplanationOfBenefitDetail createExplanationOfBenefitDetail() {
        return new ExplanationOfBenefitDetail();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitAdjudication1 }
     * 
     */
    public ExplanationOfBenefitAdjudication1 createExplanationOfBenefitAdjudication1() {
        return new ExplanationOfBenefitAdjudication1();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitSubDetail }
     * 
     */
    public ExplanationOfBenefitSubDetail createExplanationOfBenefitSubDetail() {
        return new ExplanationOfBenefitSubDetail();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitAdjudication2 }
     * 
     */
    public ExplanationOfBenefitAdjudication2 createExplanationOfBenefitAdjudication2() {
        return new ExplanationOfBenefitAdjudication2();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitProsthesis }
     * 
     */
    public ExplanationOfBenefitProsthesis createExplanationOfBenefitProsthesis() {
        return new ExplanationOfBenefitProsthesis();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitAddItem }
     * 
     */
    public ExplanationOfBenefitAddItem createExplanationOfBenefitAddItem() {
        return new ExplanationOfBenefitAddItem();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitAdjudication3 }
     * 
     */
    public ExplanationOfBenefitAdjudication3 createExplanationOfBenefitAdjudication3() {
        return new ExplanationOfBenefitAdjudication3();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitDetail1 }
     * 
     */
    public ExplanationOfBenefitDetail1 createExplanationOfBenefitDetail1() {
        return new ExplanationOfBenefitDetail1();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitAdjudication4 }
     * 
     */
    public ExplanationOfBenefitAdjudication4 createExplanationOfBenefitAdjudication4() {
        return new ExplanationOfBenefitAdjudication4();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitMissingTeeth }
     * 
     */
    public ExplanationOfBenefitMissingTeeth createExplanationOfBenefitMissingTeeth() {
        return new ExplanationOfBenefitMissingTeeth();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitNote }
     * 
     */
    public ExplanationOfBenefitNote createExplanationOfBenefitNote() {
        return new ExplanationOfBenefitNote();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitBenefitBalance }
     * 
     */
    public ExplanationOfBenefitBenefitBalance createExplanationOfBenefitBenefitBalance() {
        return new ExplanationOfBenefitBenefitBalance();
    }

    /**
     * Create an instance of {@link ExplanationOfBenefitFinancial }
     * 
     */
    public ExplanationOfBenefitFinancial createExplanationOfBenefitFinancial() {
        return new ExplanationOfBenefitFinancial();
    }

    /**
     * Create an instance of {@link FamilyMemberHistoryCondition }
     * 
     */
    public FamilyMemberHistoryCondition createFamilyMemberHistoryCondition() {
        return new FamilyMemberHistoryCondition();
    }

    /**
     * Create an instance of {@link FamilyHistoryStatus }
     * 
     */
    public FamilyHistoryStatus createFamilyHistoryStatus() {
        return new FamilyHistoryStatus();
    }

    /**
     * Create an instance of {@link FlagStatus }
     * 
     */
    public FlagStatus createFlagStatus() {
        return new FlagStatus();
    }

    /**
     * Create an instance of {@link GoalOutcome }
     * 
     */
    public GoalOutcome createGoalOutcome() {
        return new GoalOutcome();
    }

    /**
     * Create an instance of {@link GoalStatus }
     * 
     */
    public GoalStatus createGoalStatus() {
        return new GoalStatus();
    }

    /**
     * Create an instance of {@link GroupCharacteristic }
     * 
     */
    public GroupCharacteristic createGroupCharacteristic() {
        return new GroupCharacteristic();
    }

    /**
     * Create an instance of {@link GroupMember }
     * 
     */
    public GroupMember createGroupMember() {
        return new GroupMember();
    }

    /**
     * Create an instance of {@link GroupType }
     * 
     */
    public GroupType createGroupType() {
        return new GroupType();
    }

    /**
     * Create an instance of {@link GuidanceResponseAction }
     * 
     */
    public GuidanceResponseAction createGuidanceResponseAction() {
        return new GuidanceResponseAction();
    }

    /**
     * Create an instance of {@link GuidanceResponseRelatedAction }
     * 
     */
    public GuidanceResponseRelatedAction createGuidanceResponseRelatedAction() {
        return new GuidanceResponseRelatedAction();
    }

    /**
     * Create an instance of {@link GuidanceResponseBehavior }
     * 
     */
    public GuidanceResponseBehavior createGuidanceResponseBehavior() {
        return new GuidanceResponseBehavior();
    }

    /**
     * Create an instance of {@link GuidanceResponseStatus }
     * 
     */
    public GuidanceResponseStatus createGuidanceResponseStatus() {
        return new GuidanceResponseStatus();
    }

    /**
     * Create an instance of {@link HealthcareServiceAvailableTime }
     * 
     */
    public HealthcareServiceAvailableTime createHealthcareServiceAvailableTime() {
        return new HealthcareServiceAvailableTime();
    }

    /**
     * Create an instance of {@link HealthcareServiceNotAvailable }
     * 
     */
    public HealthcareServiceNotAvailable createHealthcareServiceNotAvailable() {
        return new HealthcareServiceNotAvailable();
    }

    /**
     * Create an instance of {@link DaysOfWeek }
     * 
     */
    public DaysOfWeek createDaysOfWeek() {
        return new DaysOfWeek();
    }

    /**
     * Create an instance of {@link ImagingExcerptStudy }
     * 
     */
    public ImagingExcerptStudy createImagingExcerptStudy() {
        return new ImagingExcerptStudy();
    }

    /**
     * Create an instance of {@link ImagingExcerptDicom }
     * 
     */
    public ImagingExcerptDicom createImagingExcerptDicom() {
        return new ImagingExcerptDicom();
    }

    /**
     * Create an instance of {@link ImagingExcerptViewable }
     * 
     */
    public ImagingExcerptViewable createImagingExcerptViewable() {
        return new ImagingExcerptViewable();
    }

    /**
     * Create an instance of {@link ImagingExcerptSeries }
     * 
     */
    public ImagingExcerptSeries createImagingExcerptSeries() {
        return new ImagingExcerptSeries();
    }

    /**
     * Create an instance of {@link ImagingExcerptDicom1 }
     * 
     */
    public ImagingExcerptDicom1 createImagingExcerptDicom1() {
        return new ImagingExcerptDicom1();
    }

    /**
     * Create an instance of {@link ImagingExcerptInstance }
     * 
     */
    public ImagingExcerptInstance createImagingExcerptInstance() {
        return new ImagingExcerptInstance();
    }

    /**
     * Create an instance of {@link ImagingExcerptDicom2 }
     * 
     */
    public ImagingExcerptDicom2 createImagingExcerptDicom2() {
        return new ImagingExcerptDicom2();
    }

    /**
     * Create an instance of {@link DWebType }
     * 
     */
    public DWebType createDWebType() {
        return new DWebType();
    }

    /**
     * Create an instance of {@link ImagingObjectSelectionStudy }
     * 
     */
    public ImagingObjectSelectionStudy createImagingObjectSelectionStudy() {
        return new ImagingObjectSelectionStudy();
    }

    /**
     * Create an instance of {@link ImagingObjectSelectionSeries }
     * 
     */
    public ImagingObjectSelectionSeries createImagingObjectSelectionSeries() {
        return new ImagingObjectSelectionSeries();
    }

    /**
     * Create an instance of {@link ImagingObjectSelectionInstance }
     * 
     */
    public ImagingObjectSelectionInstance createImagingObjectSelectionInstance() {
        return new ImagingObjectSelectionInstance();
    }

    /**
     * Create an instance of {@link ImagingObjectSelectionFrame }
     * 
     */
    public ImagingObjectSelectionFrame createImagingObjectSelectionFrame() {
        return new ImagingObjectSelectionFrame();
    }

    /**
     * Create an instance of {@link ImagingStudySeries }
     * 
     */
    public ImagingStudySeries createImagingStudySeries() {
        return new ImagingStudySeries();
    }

    /**
     * Create an instance of {@link ImagingStudyInstance }
     * 
     */
    public ImagingStudyInstance createImagingStudyInstance() {
        return new ImagingStudyInstance();
    }

    /**
     * Create an instance of {@link InstanceAvailability }
     * 
     */
    public InstanceAvailability createInstanceAvailability() {
        return new InstanceAvailability();
    }

    /**
     * Create an instance of {@link ImmunizationExplanation }
     * 
     */
    public ImmunizationExplanation createImmunizationExplanation() {
        return new ImmunizationExplanation();
    }

    /**
     * Create an instance of {@link ImmunizationReaction }
     * 
     */
    public ImmunizationReaction createImmunizationReaction() {
        return new ImmunizationReaction();
    }

    /**
     * Create an instance of {@link ImmunizationVaccinationProtocol }
     * 
     */
    public ImmunizationVaccinationProtocol createImmunizationVaccinationProtocol() {
        return new ImmunizationVaccinationProtocol();
    }

    /**
     * Create an instance of {@link ImmunizationRecommendationRecommendation }
     * 
     */
    public ImmunizationRecommendationRecommendation createImmunizationRecommendationRecommendation() {
        return new ImmunizationRecommendationRecommendation();
    }

    /**
     * Create an instance of {@link ImmunizationRecommendationDateCriterion }
     * 
     */
    public ImmunizationRecommendationDateCriterion createImmunizationRecommendationDateCriterion() {
        return new ImmunizationRecommendationDateCriterion();
    }

    /**
     * Create an instance of {@link ImmunizationRecommendationProtocol }
     * 
     */
    public ImmunizationRecommendationProtocol createImmunizationRecommendationProtocol() {
        return new ImmunizationRecommendationProtocol();
    }

    /**
     * Create an instance of {@link ImplementationGuideContact }
     * 
     */
    public ImplementationGuideContact createImplementationGuideContact() {
        return new ImplementationGuideContact();
    }

    /**
     * Create an instance of {@link ImplementationGuideDependency }
     * 
     */
    public ImplementationGuideDependency createImplementationGuideDependency() {
        return new ImplementationGuideDependency();
    }

    /**
     * Create an instance of {@link ImplementationGuidePackage }
     * 
     */
    public ImplementationGuidePackage createImplementationGuidePackage() {
        return new ImplementationGuidePackage();
    }

    /**
     * Create an instance of {@link ImplementationGuideResource }
     * 
     */
    public ImplementationGuideResource createImplementationGuideResource() {
        return new ImplementationGuideResource();
    }

    /**
     * Create an instance of {@link ImplementationGuideGlobal }
     * 
     */
    public ImplementationGuideGlobal createImplementationGuideGlobal() {
        return new ImplementationGuideGlobal();
    }

    /**
     * Create an instance of {@link ImplementationGuidePage }
     * 
     */
    public ImplementationGuidePage createImplementationGuidePage() {
        return new ImplementationGuidePage();
    }

    /**
     * Create an instance of {@link GuideDependencyType }
     * 
     */
    public GuideDependencyType createGuideDependencyType() {
        return new GuideDependencyType();
    }

    /**
     * Create an instance of {@link GuidePageKind }
     * 
     */
    public GuidePageKind createGuidePageKind() {
        return new GuidePageKind();
    }

    /**
     * Create an instance of {@link LibraryModel }
     * 
     */
    public LibraryModel createLibraryModel() {
        return new LibraryModel();
    }

    /**
     * Create an instance of {@link LibraryLibrary }
     * 
     */
    public LibraryLibrary createLibraryLibrary() {
        return new LibraryLibrary();
    }

    /**
     * Create an instance of {@link LibraryCodeSystem }
     * 
     */
    public LibraryCodeSystem createLibraryCodeSystem() {
        return new LibraryCodeSystem();
    }

    /**
     * Create an instance of {@link LibraryValueSet }
     * 
     */
    public LibraryValueSet createLibraryValueSet() {
        return new LibraryValueSet();
    }

    /**
     * Create an instance of {@link LinkageItem }
     * 
     */
    public LinkageItem createLinkageItem() {
        return new LinkageItem();
    }

    /**
     * Create an instance of {@link LinkageType }
     * 
     */
    public LinkageType createLinkageType() {
        return new LinkageType();
    }

    /**
     * Create an instance of {@link ListEntry }
     * 
     */
    public ListEntry createListEntry() {
        return new ListEntry();
    }

    /**
     * Create an instance of {@link ListStatus }
     * 
     */
    public ListStatus createListStatus() {
        return new ListStatus();
    }

    /**
     * Create an instance of {@link ListMode }
     * 
     */
    public ListMode createListMode() {
        return new ListMode();
    }

    /**
     * Create an instance of {@link LocationPosition }
     * 
     */
    public LocationPosition createLocationPosition() {
        return new LocationPosition();
    }

    /**
     * Create an instance of {@link LocationStatus }
     * 
     */
    public LocationStatus createLocationStatus() {
        return new LocationStatus();
    }

    /**
     * Create an instance of {@link LocationMode }
     * 
     */
    public LocationMode createLocationMode() {
        return new LocationMode();
    }

    /**
     * Create an instance of {@link MeasureGroup }
     * 
     */
    public MeasureGroup createMeasureGroup() {
        return new MeasureGroup();
    }

    /**
     * Create an instance of {@link MeasurePopulation }
     * 
     */
    public MeasurePopulation createMeasurePopulation() {
        return new MeasurePopulation();
    }

    /**
     * Create an instance of {@link MeasureStratifier }
     * 
     */
    public MeasureStratifier createMeasureStratifier() {
        return new MeasureStratifier();
    }

    /**
     * Create an instance of {@link MeasureSupplementalData }
     * 
     */
    public MeasureSupplementalData createMeasureSupplementalData() {
        return new MeasureSupplementalData();
    }

    /**
     * Create an instance of {@link MeasureType }
     * 
     */
    public MeasureType createMeasureType() {
        return new MeasureType();
    }

    /**
     * Create an instance of {@link MeasureDataUsage }
     * 
     */
    public MeasureDataUsage createMeasureDataUsage() {
        return new MeasureDataUsage();
    }

    /**
     * Create an instance of {@link MeasurePopulationType }
     * 
     */
    public MeasurePopulationType createMeasurePopulationType() {
        return new MeasurePopulationType();
    }

    /**
     * Create an instance of {@link MeasureScoring }
     * 
     */
    public MeasureScoring createMeasureScoring() {
        return new MeasureScoring();
    }

    /**
     * Create an instance of {@link MeasureReportGroup }
     * 
     */
    public MeasureReportGroup createMeasureReportGroup() {
        return new MeasureReportGroup();
    }

    /**
     * Create an instance of {@link MeasureReportPopulation }
     * 
     */
    public MeasureReportPopulation createMeasureReportPopulation() {
        return new MeasureReportPopulation();
    }

    /**
     * Create an instance of {@link MeasureReportStratifier }
     * 
     */
    public MeasureReportStratifier createMeasureReportStratifier() {
        return new MeasureReportStratifier();
    }

    /**
     * Create an instance of {@link MeasureReportGroup1 }
     * 
     */
    public MeasureReportGroup1 createMeasureReportGroup1() {
        return new MeasureReportGroup1();
    }

    /**
     * Create an instance of {@link MeasureReportPopulation1 }
     * 
     */
    public MeasureReportPopulation1 createMeasureReportPopulation1() {
        return new MeasureReportPopulation1();
    }

    /**
     * Create an instance of {@link MeasureReportSupplementalData }
     * 
     */
    public MeasureReportSupplementalData createMeasureReportSupplementalData() {
        return new MeasureReportSupplementalData();
    }

    /**
     * Create an instance of {@link MeasureReportGroup2 }
     * 
     */
    public MeasureReportGroup2 createMeasureReportGroup2() {
        return new MeasureReportGroup2();
    }

    /**
     * Create an instance of {@link MeasureReportStatus }
     * 
     */
    public MeasureReportStatus createMeasureReportStatus() {
        return new MeasureReportStatus();
    }

    /**
     * Create an instance of {@link MeasureReportType }
     * 
     */
    public MeasureReportType createMeasureReportType() {
        return new MeasureReportType();
    }

    /**
     * Create an instance of {@link DigitalMediaType }
     * 
     */
    public DigitalMediaType createDigitalMediaType() {
        return new DigitalMediaType();
    }

    /**
     * Create an instance of {@link MedicationProduct }
     * 
     */
    public MedicationProduct createMedicationProduct() {
        return new MedicationProduct();
    }

    /**
     * Create an instance of {@link MedicationIngredient }
     * 
     */
    public MedicationIngredient createMedicationIngredient() {
        return new MedicationIngredient();
    }

    /**
     * Create an instance of {@link MedicationBatch }
     * 
     */
    public MedicationBatch createMedicationBatch() {
        return new MedicationBatch();
    }

    /**
     * Create an instance of {@link MedicationPackage }
     * 
     */
    public MedicationPackage createMedicationPackage() {
        return new MedicationPackage();
    }

    /**
     * Create an instance of {@link MedicationContent }
     * 
     */
    public MedicationContent createMedicationContent() {
        return new MedicationContent();
    }

    /**
     * Create an instance of {@link MedicationAdministrationDosage }
     * 
     */
    public MedicationAdministrationDosage createMedicationAdministrationDosage() {
        return new MedicationAdministrationDosage();
    }

    /**
     * Create an instance of {@link MedicationAdministrationStatus }
     * 
     */
    public MedicationAdministrationStatus createMedicationAdministrationStatus() {
        return new MedicationAdministrationStatus();
    }

    /**
     * Create an instance of {@link MedicationDispenseDosageInstruction }
     * 
     */
    public MedicationDispenseDosageInstruction createMedicationDispenseDosageInstruction() {
        return new MedicationDispenseDosageInstruction();
    }

    /**
     * Create an instance of {@link MedicationDispenseSubstitution }
     * 
     */
    public MedicationDispenseSubstitution createMedicationDispenseSubstitution() {
        return new MedicationDispenseSubstitution();
    }

    /**
     * Create an instance of {@link MedicationDispenseStatus }
     * 
     */
    public MedicationDispenseStatus createMedicationDispenseStatus() {
        return new MedicationDispenseStatus();
    }

    /**
     * Create an instance of {@link MedicationOrderDosageInstruction }
     * 
     */
    public MedicationOrderDosageInstruction createMedicationOrderDosageInstruction() {
        return new MedicationOrderDosageInstruction();
    }

    /**
     * Create an instance of {@link MedicationOrderDispenseRequest }
     * 
     */
    public MedicationOrderDispenseRequest createMedicationOrderDispenseRequest() {
        return new MedicationOrderDispenseRequest();
    }

    /**
     * Create an instance of {@link MedicationOrderSubstitution }
     * 
     */
    public MedicationOrderSubstitution createMedicationOrderSubstitution() {
        return new MedicationOrderSubstitution();
    }

    /**
     * Create an instance of {@link MedicationOrderStatus }
     * 
     */
    public MedicationOrderStatus createMedicationOrderStatus() {
        return new MedicationOrderStatus();
    }

    /**
     * Create an instance of {@link MedicationStatementDosage }
     * 
     */
    public MedicationStatementDosage createMedicationStatementDosage() {
        return new MedicationStatementDosage();
    }

    /**
     * Create an instance of {@link MedicationStatementStatus }
     * 
     */
    public MedicationStatementStatus createMedicationStatementStatus() {
        return new MedicationStatementStatus();
    }

    /**
     * Create an instance of {@link MessageHeaderResponse }
     * 
     */
    public MessageHeaderResponse createMessageHeaderResponse() {
        return new MessageHeaderResponse();
    }

    /**
     * Create an instance of {@link MessageHeaderSource }
     * 
     */
    public MessageHeaderSource createMessageHeaderSource() {
        return new MessageHeaderSource();
    }

    /**
     * Create an instance of {@link MessageHeaderDestination }
     * 
     */
    public MessageHeaderDestination createMessageHeaderDestination() {
        return new MessageHeaderDestination();
    }

    /**
     * Create an instance of {@link ResponseType }
     * 
     */
    public ResponseType createResponseType() {
        return new ResponseType();
    }

    /**
     * Create an instance of {@link ModuleDefinitionModel }
     * 
     */
    public ModuleDefinitionModel createModuleDefinitionModel() {
        return new ModuleDefinitionModel();
    }

    /**
     * Create an instance of {@link ModuleDefinitionLibrary }
     * 
     */
    public ModuleDefinitionLibrary createModuleDefinitionLibrary() {
        return new ModuleDefinitionLibrary();
    }

    /**
     * Create an instance of {@link ModuleDefinitionCodeSystem }
     * 
     */
    public ModuleDefinitionCodeSystem createModuleDefinitionCodeSystem() {
        return new ModuleDefinitionCodeSystem();
    }

    /**
     * Create an instance of {@link ModuleDefinitionValueSet }
     * 
     */
    public ModuleDefinitionValueSet createModuleDefinitionValueSet() {
        return new ModuleDefinitionValueSet();
    }

    /**
     * Create an instance of {@link ModuleDefinitionParameter }
     * 
     */
    public ModuleDefinitionParameter createModuleDefinitionParameter() {
        return new ModuleDefinitionParameter();
    }

    /**
     * Create an instance of {@link ModuleDefinitionData }
     * 
     */
    public ModuleDefinitionData createModuleDefinitionData() {
        return new ModuleDefinitionData();
    }

    /**
     * Create an instance of {@link ModuleDefinitionCodeFilter }
     * 
     */
    public ModuleDefinitionCodeFilter createModuleDefinitionCodeFilter() {
        return new ModuleDefinitionCodeFilter();
    }

    /**
     * Create an instance of {@link ModuleDefinitionDateFilter }
     * 
     */
    public ModuleDefinitionDateFilter createModuleDefinitionDateFilter() {
        return new ModuleDefinitionDateFilter();
    }

    /**
     * Create an instance of {@link NamingSystemContact }
     * 
     */
    public NamingSystemContact createNamingSystemContact() {
        return new NamingSystemContact();
    }

    /**
     * Create an instance of {@link NamingSystemUniqueId }
     * 
     */
    public NamingSystemUniqueId createNamingSystemUniqueId() {
        return new NamingSystemUniqueId();
    }

    /**
     * Create an instance of {@link NamingSystemType }
     * 
     */
    public NamingSystemType createNamingSystemType() {
        return new NamingSystemType();
    }

    /**
     * Create an instance of {@link NamingSystemIdentifierType }
     * 
     */
    public NamingSystemIdentifierType createNamingSystemIdentifierType() {
        return new NamingSystemIdentifierType();
    }

    /**
     * Create an instance of {@link NutritionOrderOralDiet }
     * 
     */
    public NutritionOrderOralDiet createNutritionOrderOralDiet() {
        return new NutritionOrderOralDiet();
    }

    /**
     * Create an instance of {@link NutritionOrderNutrient }
     * 
     */
    public NutritionOrderNutrient createNutritionOrderNutrient() {
        return new NutritionOrderNutrient();
    }

    /**
     * Create an instance of {@link NutritionOrderTexture }
     * 
     */
    public NutritionOrderTexture createNutritionOrderTexture() {
        return new NutritionOrderTexture();
    }

    /**
     * Create an instance of {@link NutritionOrderSupplement }
     * 
     */
    public NutritionOrderSupplement createNutritionOrderSupplement() {
        return new NutritionOrderSupplement();
    }

    /**
     * Create an instance of {@link NutritionOrderEnteralFormula }
     * 
     */
    public NutritionOrderEnteralFormula createNutritionOrderEnteralFormula() {
        return new NutritionOrderEnteralFormula();
    }

    /**
     * Create an instance of {@link NutritionOrderAdministration }
     * 
     */
    public NutritionOrderAdministration createNutritionOrderAdministration() {
        return new NutritionOrderAdministration();
    }

    /**
     * Create an instance of {@link NutritionOrderStatus }
     * 
     */
    public NutritionOrderStatus createNutritionOrderStatus() {
        return new NutritionOrderStatus();
    }

    /**
     * Create an instance of {@link ObservationReferenceRange }
     * 
     */
    public ObservationReferenceRange createObservationReferenceRange() {
        return new ObservationReferenceRange();
    }

    /**
     * Create an instance of {@link ObservationRelated }
     * 
     */
    public ObservationRelated createObservationRelated() {
        return new ObservationRelated();
    }

    /**
     * Create an instance of {@link ObservationComponent }
     * 
     */
    public ObservationComponent createObservationComponent() {
        return new ObservationComponent();
    }

    /**
     * Create an instance of {@link ObservationStatus }
     * 
     */
    public ObservationStatus createObservationStatus() {
        return new ObservationStatus();
    }

    /**
     * Create an instance of {@link ObservationRelationshipType }
     * 
     */
    public ObservationRelationshipType createObservationRelationshipType() {
        return new ObservationRelationshipType();
    }

    /**
     * Create an instance of {@link OperationDefinitionContact }
     * 
     */
    public OperationDefinitionContact createOperationDefinitionContact() {
        return new OperationDefinitionContact();
    }

    /**
     * Create an instance of {@link OperationDefinitionParameter }
     * 
     */
    public OperationDefinitionParameter createOperationDefinitionParameter() {
        return new OperationDefinitionParameter();
    }

    /**
     * Create an instance of {@link OperationDefinitionBinding }
     * 
     */
    public OperationDefinitionBinding createOperationDefinitionBinding() {
        return new OperationDefinitionBinding();
    }

    /**
     * Create an instance of {@link OperationParameterUse }
     * 
     */
    public OperationParameterUse createOperationParameterUse() {
        return new OperationParameterUse();
    }

    /**
     * Create an instance of {@link OperationKind }
     * 
     */
    public OperationKind createOperationKind() {
        return new OperationKind();
    }

    /**
     * Create an instance of {@link OperationOutcomeIssue }
     * 
     */
    public OperationOutcomeIssue createOperationOutcomeIssue() {
        return new OperationOutcomeIssue();
    }

    /**
     * Create an instance of {@link IssueType }
     * 
     */
    public IssueType createIssueType() {
        return new IssueType();
    }

    /**
     * Create an instance of {@link IssueSeverity }
     * 
     */
    public IssueSeverity createIssueSeverity() {
        return new IssueSeverity();
    }

    /**
     * Create an instance of {@link OrderWhen }
     * 
     */
    public OrderWhen createOrderWhen() {
        return new OrderWhen();
    }

    /**
     * Create an instance of {@link OrderStatus }
     * 
     */
    public OrderStatus createOrderStatus() {
        return new OrderStatus();
    }

    /**
     * Create an instance of {@link OrganizationContact }
     * 
     */
    public OrganizationContact createOrganizationContact() {
        return new OrganizationContact();
    }

    /**
     * Create an instance of {@link ParametersParameter }
     * 
     */
    public ParametersParameter createParametersParameter() {
        return new ParametersParameter();
    }

    /**
     * Create an instance of {@link PatientContact }
     * 
     */
    public PatientContact createPatientContact() {
        return new PatientContact();
    }

    /**
     * Create an instance of {@link PatientAnimal }
     * 
     */
    public PatientAnimal createPatientAnimal() {
        return new PatientAnimal();
    }

    /**
     * Create an instance of {@link PatientCommunication }
     * 
     */
    public PatientCommunication createPatientCommunication() {
        return new PatientCommunication();
    }

    /**
     * Create an instance of {@link PatientLink }
     * 
     */
    public PatientLink createPatientLink() {
        return new PatientLink();
    }

    /**
     * Create an instance of {@link LinkType }
     * 
     */
    public LinkType createLinkType() {
        return new LinkType();
    }

    /**
     * Create an instance of {@link PaymentReconciliationDetail }
     * 
     */
    public PaymentReconciliationDetail createPaymentReconciliationDetail() {
        return new PaymentReconciliationDetail();
    }

    /**
     * Create an instance of {@link PaymentReconciliationNote }
     * 
     */
    public PaymentReconciliationNote createPaymentReconciliationNote() {
        return new PaymentReconciliationNote();
    }

    /**
     * Create an instance of {@link PersonLink }
     * 
     */
    public PersonLink createPersonLink() {
        return new PersonLink();
    }

    /**
     * Create an instance of {@link IdentityAssuranceLevel }
     * 
     */
    public IdentityAssuranceLevel createIdentityAssuranceLevel() {
        return new IdentityAssuranceLevel();
    }

    /**
     * Create an instance of {@link PractitionerPractitionerRole }
     * 
     */
    public PractitionerPractitionerRole createPractitionerPractitionerRole() {
        return new PractitionerPractitionerRole();
    }

    /**
     * Create an instance of {@link PractitionerQualification }
     * 
     */
    public PractitionerQualification createPractitionerQualification() {
        return new PractitionerQualification();
    }

    /**
     * Create an instance of {@link PractitionerRoleAvailableTime }
     * 
     */
    public PractitionerRoleAvailableTime createPractitionerRoleAvailableTime() {
        return new PractitionerRoleAvailableTime();
    }

    /**
     * Create an instance of {@link PractitionerRoleNotAvailable }
     * 
     */
    public PractitionerRoleNotAvailable createPractitionerRoleNotAvailable() {
        return new PractitionerRoleNotAvailable();
    }

    /**
     * Create an instance of {@link ProcedurePerformer }
     * 
     */
    public ProcedurePerformer createProcedurePerformer() {
        return new ProcedurePerformer();
    }

    /**
     * Create an instance of {@link ProcedureFocalDevice }
     * 
     */
    public ProcedureFocalDevice createProcedureFocalDevice() {
        return new ProcedureFocalDevice();
    }

    /**
     * Create an instance of {@link ProcedureStatus }
     * 
     */
    public ProcedureStatus createProcedureStatus() {
        return new ProcedureStatus();
    }

    /**
     * Create an instance of {@link ProcedureRequestPriority }
     * 
     */
    public ProcedureRequestPriority createProcedureRequestPriority() {
        return new ProcedureRequestPriority();
    }

    /**
     * Create an instance of {@link ProcedureRequestStatus }
     * 
     */
    public ProcedureRequestStatus createProcedureRequestStatus() {
        return new ProcedureRequestStatus();
    }

    /**
     * Create an instance of {@link ProcessRequestItem }
     * 
     */
    public ProcessRequestItem createProcessRequestItem() {
        return new ProcessRequestItem();
    }

    /**
     * Create an instance of {@link ActionList }
     * 
     */
    public ActionList createActionList() {
        return new ActionList();
    }

    /**
     * Create an instance of {@link ProcessResponseNotes }
     * 
     */
    public ProcessResponseNotes createProcessResponseNotes() {
        return new ProcessResponseNotes();
    }

    /**
     * Create an instance of {@link ProtocolStep }
     * 
     */
    public ProtocolStep createProtocolStep() {
        return new ProtocolStep();
    }

    /**
     * Create an instance of {@link ProtocolPrecondition }
     * 
     */
    public ProtocolPrecondition createProtocolPrecondition() {
        return new ProtocolPrecondition();
    }

    /**
     * Create an instance of {@link ProtocolCondition }
     * 
     */
    public ProtocolCondition createProtocolCondition() {
        return new ProtocolCondition();
    }

    /**
     * Create an instance of {@link ProtocolActivity }
     * 
     */
    public ProtocolActivity createProtocolActivity() {
        return new ProtocolActivity();
    }

    /**
     * Create an instance of {@link ProtocolComponent }
     * 
     */
    public ProtocolComponent createProtocolComponent() {
        return new ProtocolComponent();
    }

    /**
     * Create an instance of {@link ProtocolDetail }
     * 
     */
    public ProtocolDetail createProtocolDetail() {
        return new ProtocolDetail();
    }

    /**
     * Create an instance of {@link ProtocolNext }
     * 
     */
    public ProtocolNext createProtocolNext() {
        return new ProtocolNext();
    }

    /**
     * Create an instance of {@link ProtocolType }
     * 
     */
    public ProtocolType createProtocolType() {
        return new ProtocolType();
    }

    /**
     * Create an instance of {@link ActivityDefinitionCategory }
     * 
     */
    public ActivityDefinitionCategory createActivityDefinitionCategory() {
        return new ActivityDefinitionCategory();
    }

    /**
     * Create an instance of {@link ProtocolStatus }
     * 
     */
    public ProtocolStatus createProtocolStatus() {
        return new ProtocolStatus();
    }

    /**
     * Create an instance of {@link ProvenanceAgent }
     * 
     */
    public ProvenanceAgent createProvenanceAgent() {
        return new ProvenanceAgent();
    }

    /**
     * Create an instance of {@link ProvenanceRelatedAgent }
     * 
     */
    public ProvenanceRelatedAgent createProvenanceRelatedAgent() {
        return new ProvenanceRelatedAgent();
    }

    /**
     * Create an instance of {@link ProvenanceEntity }
     * 
     */
    public ProvenanceEntity createProvenanceEntity() {
        return new ProvenanceEntity();
    }

    /**
     * Create an instance of {@link ProvenanceEntityRole }
     * 
     */
    public ProvenanceEntityRole createProvenanceEntityRole() {
        return new ProvenanceEntityRole();
    }

    /**
     * Create an instance of {@link QuestionnaireItem }
     * 
     */
    public QuestionnaireItem createQuestionnaireItem() {
        return new QuestionnaireItem();
    }

    /**
     * Create an instance of {@link QuestionnaireEnableWhen }
     * 
     */
    public QuestionnaireEnableWhen createQuestionnaireEnableWhen() {
        return new QuestionnaireEnableWhen();
    }

    /**
     * Create an instance of {@link QuestionnaireOption }
     * 
     */
    public QuestionnaireOption createQuestionnaireOption() {
        return new QuestionnaireOption();
    }

    /**
     * Create an instance of {@link QuestionnaireItemType }
     * 
     */
    public QuestionnaireItemType createQuestionnaireItemType() {
        return new QuestionnaireItemType();
    }

    /**
     * Create an instance of {@link QuestionnaireStatus }
     * 
     */
    public QuestionnaireStatus createQuestionnaireStatus() {
        return new QuestionnaireStatus();
    }

    /**
     * Create an instance of {@link QuestionnaireResponseItem }
     * 
     */
    public QuestionnaireResponseItem createQuestionnaireResponseItem() {
        return new QuestionnaireResponseItem();
    }

    /**
     * Create an instance of {@link QuestionnaireResponseAnswer }
     * 
     */
    public QuestionnaireResponseAnswer createQuestionnaireResponseAnswer() {
        return new QuestionnaireResponseAnswer();
    }

    /**
     * Create an instance of {@link QuestionnaireResponseStatus }
     * 
     */
    public QuestionnaireResponseStatus createQuestionnaireResponseStatus() {
        return new QuestionnaireResponseStatus();
    }

    /**
     * Create an instance of {@link ReferralCategory }
     * 
     */
    public ReferralCategory createReferralCategory() {
        return new ReferralCategory();
    }

    /**
     * Create an instance of {@link ReferralStatus }
     * 
     */
    public ReferralStatus createReferralStatus() {
        return new ReferralStatus();
    }

    /**
     * Create an instance of {@link RiskAssessmentPrediction }
     * 
     */
    public RiskAssessmentPrediction createRiskAssessmentPrediction() {
        return new RiskAssessmentPrediction();
    }

    /**
     * Create an instance of {@link SearchParameterContact }
     * 
     */
    public SearchParameterContact createSearchParameterContact() {
        return new SearchParameterContact();
    }

    /**
     * Create an instance of {@link XPathUsageType }
     * 
     */
    public XPathUsageType createXPathUsageType() {
        return new XPathUsageType();
    }

    /**
     * Create an instance of {@link SequenceReferenceSeq }
     * 
     */
    public SequenceReferenceSeq createSequenceReferenceSeq() {
        return new SequenceReferenceSeq();
    }

    /**
     * Create an instance of {@link SequenceVariation }
     * 
     */
    public SequenceVariation createSequenceVariation() {
        return new SequenceVariation();
    }

    /**
     * Create an instance of {@link SequenceQuality }
     * 
     */
    public SequenceQuality createSequenceQuality() {
        return new SequenceQuality();
    }

    /**
     * Create an instance of {@link SequenceRepository }
     * 
     */
    public SequenceRepository createSequenceRepository() {
        return new SequenceRepository();
    }

    /**
     * Create an instance of {@link SequenceStructureVariation }
     * 
     */
    public SequenceStructureVariation createSequenceStructureVariation() {
        return new SequenceStructureVariation();
    }

    /**
     * Create an instance of {@link SequenceOuter }
     * 
     */
    public SequenceOuter createSequenceOuter() {
        return new SequenceOuter();
    }

    /**
     * Create an instance of {@link SequenceInner }
     * 
     */
    public SequenceInner createSequenceInner() {
        return new SequenceInner();
    }

    /**
     * Create an instance of {@link SequenceType }
     * 
     */
    public SequenceType createSequenceType() {
        return new SequenceType();
    }

    /**
     * Create an instance of {@link SlotStatus }
     * 
     */
    public SlotStatus createSlotStatus() {
        return new SlotStatus();
    }

    /**
     * Create an instance of {@link SpecimenCollection }
     * 
     */
    public SpecimenCollection createSpecimenCollection() {
        return new SpecimenCollection();
    }

    /**
     * Create an instance of {@link SpecimenTreatment }
     * 
     */
    public SpecimenTreatment createSpecimenTreatment() {
        return new SpecimenTreatment();
    }

    /**
     * Create an instance of {@link SpecimenContainer }
     * 
     */
    public SpecimenContainer createSpecimenContainer() {
        return new SpecimenContainer();
    }

    /**
     * Create an instance of {@link SpecimenStatus }
     * 
     */
    public SpecimenStatus createSpecimenStatus() {
        return new SpecimenStatus();
    }

    /**
     * Create an instance of {@link StructureDefinitionContact }
     * 
     */
    public StructureDefinitionContact createStructureDefinitionContact() {
        return new StructureDefinitionContact();
    }

    /**
     * Create an instance of {@link StructureDefinitionMapping }
     * 
     */
    public StructureDefinitionMapping createStructureDefinitionMapping() {
        return new StructureDefinitionMapping();
    }

    /**
     * Create an instance of {@link StructureDefinitionSnapshot }
     * 
     */
    public StructureDefinitionSnapshot createStructureDefinitionSnapshot() {
        return new StructureDefinitionSnapshot();
    }

    /**
     * Create an instance of {@link StructureDefinitionDifferential }
     * 
     */
    public StructureDefinitionDifferential createStructureDefinitionDifferential() {
        return new StructureDefinitionDifferential();
    }

    /**
     * Create an instance of {@link StructureDefinitionKind }
     * 
     */
    public StructureDefinitionKind createStructureDefinitionKind() {
        return new StructureDefinitionKind();
    }

    /**
     * Create an instance of {@link ExtensionContext }
     * 
     */
    public ExtensionContext createExtensionContext() {
        return new ExtensionContext();
    }

    /**
     * Create an instance of {@link TypeDerivationRule }
     * 
     */
    public TypeDerivationRule createTypeDerivationRule() {
        return new TypeDerivationRule();
    }

    /**
     * Create an instance of {@link StructureMapContact }
     * 
     */
    public StructureMapContact createStructureMapContact() {
        return new StructureMapContact();
    }

    /**
     * Create an instance of {@link StructureMapStructure }
     * 
     */
    public StructureMapStructure createStructureMapStructure() {
        return new StructureMapStructure();
    }

    /**
     * Create an instance of {@link StructureMapGroup }
     * 
     */
    public StructureMapGroup createStructureMapGroup() {
        return new StructureMapGroup();
    }

    /**
     * Create an instance of {@link StructureMapInput }
     * 
     */
    public StructureMapInput createStructureMapInput() {
        return new StructureMapInput();
    }

    /**
     * Create an instance of {@link StructureMapRule }
     * 
     */
    public StructureMapRule createStructureMapRule() {
        return new StructureMapRule();
    }

    /**
     * Create an instance of {@link StructureMapSource }
     * 
     */
    public StructureMapSource createStructureMapSource() {
        return new StructureMapSource();
    }

    /**
     * Create an instance of {@link StructureMapTarget }
     * 
     */
    public StructureMapTarget createStructureMapTarget() {
        return new StructureMapTarget();
    }

    /**
     * Create an instance of {@link StructureMapParameter }
     * 
     */
    public StructureMapParameter createStructureMapParameter() {
        return new StructureMapParameter();
    }

    /**
     * Create an instance of {@link StructureMapDependent }
     * 
     */
    public StructureMapDependent createStructureMapDependent() {
        return new StructureMapDependent();
    }

    /**
     * Create an instance of {@link StructureMapTransform }
     * 
     */
    public StructureMapTransform createStructureMapTransform() {
        return new StructureMapTransform();
    }

    /**
     * Create an instance of {@link StructureMapListMode }
     * 
     */
    public StructureMapListMode createStructureMapListMode() {
        return new StructureMapListMode();
    }

    /**
     * Create an instance of {@link StructureMapInputMode }
     * 
     */
    public StructureMapInputMode createStructureMapInputMode() {
        return new StructureMapInputMode();
    }

    /**
     * Create an instance of {@link StructureMapContextType }
     * 
     */
    public StructureMapContextType createStructureMapContextType() {
        return new StructureMapContextType();
    }

    /**
     * Create an instance of {@link StructureMapModelMode }
     * 
     */
    public StructureMapModelMode createStructureMapModelMode() {
        return new StructureMapModelMode();
    }

    /**
     * Create an instance of {@link SubscriptionChannel }
     * 
     */
    public SubscriptionChannel createSubscriptionChannel() {
        return new SubscriptionChannel();
    }

    /**
     * Create an instance of {@link SubscriptionStatus }
     * 
     */
    public SubscriptionStatus createSubscriptionStatus() {
        return new SubscriptionStatus();
    }

    /**
     * Create an instance of {@link SubscriptionChannelType }
     * 
     */
    public SubscriptionChannelType createSubscriptionChannelType() {
        return new SubscriptionChannelType();
    }

    /**
     * Create an instance of {@link SubstanceInstance }
     * 
     */
    public SubstanceInstance createSubstanceInstance() {
        return new SubstanceInstance();
    }

    /**
     * Create an instance of {@link SubstanceIngredient }
     * 
     */
    public SubstanceIngredient createSubstanceIngredient() {
        return new SubstanceIngredient();
    }

    /**
     * Create an instance of {@link SupplyDeliveryStatus }
     * 
     */
    public SupplyDeliveryStatus createSupplyDeliveryStatus() {
        return new SupplyDeliveryStatus();
    }

    /**
     * Create an instance of {@link SupplyRequestWhen }
     * 
     */
    public SupplyRequestWhen createSupplyRequestWhen() {
        return new SupplyRequestWhen();
    }

    /**
     * Create an instance of {@link SupplyRequestStatus }
     * 
     */
    public SupplyRequestStatus createSupplyRequestStatus() {
        return new SupplyRequestStatus();
    }

    /**
     * Create an instance of {@link TaskInput }
     * 
     */
    public TaskInput createTaskInput() {
        return new TaskInput();
    }

    /**
     * Create an instance of {@link TaskOutput }
     * 
     */
    public TaskOutput createTaskOutput() {
        return new TaskOutput();
    }

    /**
     * Create an instance of {@link TaskStatus }
     * 
     */
    public TaskStatus createTaskStatus() {
        return new TaskStatus();
    }

    /**
     * Create an instance of {@link TaskPriority }
     * 
     */
    public TaskPriority createTaskPriority() {
        return new TaskPriority();
    }

    /**
     * Create an instance of {@link TestScriptContact }
     * 
     */
    public TestScriptContact createTestScriptContact() {
        return new TestScriptContact();
    }

    /**
     * Create an instance of {@link TestScriptOrigin }
     * 
     */
    public TestScriptOrigin createTestScriptOrigin() {
        return new TestScriptOrigin();
    }

    /**
     * Create an instance of {@link TestScriptDestination }
     * 
     */
    public TestScriptDestination createTestScriptDestination() {
        return new TestScriptDestination();
    }

    /**
     * Create an instance of {@link TestScriptMetadata }
     * 
     */
    public TestScriptMetadata createTestScriptMetadata() {
        return new TestScriptMetadata();
    }

    /**
     * Create an instance of {@link TestScriptLink }
     * 
     */
    public TestScriptLink createTestScriptLink() {
        return new TestScriptLink();
    }

    /**
     * Create an instance of {@link TestScriptCapability }
     * 
     */
    public TestScriptCapability createTestScriptCapability() {
        return new TestScriptCapability();
    }

    /**
     * Create an instance of {@link TestScriptFixture }
     * 
     */
    public TestScriptFixture createTestScriptFixture() {
        return new TestScriptFixture();
    }

    /**
     * Create an instance of {@link TestScriptVariable }
     * 
     */
    public TestScriptVariable createTestScriptVariable() {
        return new TestScriptVariable();
    }

    /**
     * Create an instance of {@link TestScriptRule }
     * 
     */
    public TestScriptRule createTestScriptRule() {
        return new TestScriptRule();
    }

    /**
     * Create an instance of {@link TestScriptParam }
     * 
     */
    public TestScriptParam createTestScriptParam() {
        return new TestScriptParam();
    }

    /**
     * Create an instance of {@link TestScriptRuleset }
     * 
     */
    public TestScriptRuleset createTestScriptRuleset() {
        return new TestScriptRuleset();
    }

    /**
     * Create an instance of {@link TestScriptRule1 }
     * 
     */
    public TestScriptRule1 createTestScriptRule1() {
        // TestScriptRule through TestScriptRule3 and TestScriptParam through TestScriptParam3 are
        // separate classes; instances of one cannot be assigned where another is declared.
        return new TestScriptRule1();
    }

    /**
     * Create an instance of {@link TestScriptParam1 }
     * 
     */
    public TestScriptParam1 createTestScriptParam1() {
        return new TestScriptParam1();
    }

    /**
     * Create an instance of {@link TestScriptSetup }
     * 
     */
    public TestScriptSetup createTestScriptSetup() {
        return new TestScriptSetup();
    }

    /**
     * Create an instance of {@link TestScriptAction }
     * 
     */
    public TestScriptAction createTestScriptAction() {
        return new TestScriptAction();
    }

    /**
     * Create an instance of {@link TestScriptOperation }
     * 
     */
    public TestScriptOperation createTestScriptOperation() {
        return new TestScriptOperation();
    }

    /**
     * Create an instance of {@link TestScriptRequestHeader }
     * 
     */
    public TestScriptRequestHeader createTestScriptRequestHeader() {
        return new TestScriptRequestHeader();
    }

    /**
     * Create an instance of {@link TestScriptAssert }
     * 
     */
    public TestScriptAssert createTestScriptAssert() {
        return new TestScriptAssert();
    }

    /**
     * Create an instance of {@link TestScriptRule2 }
     * 
     */
    public TestScriptRule2 createTestScriptRule2() {
        return new TestScriptRule2();
    }

    /**
     * Create an instance of {@link TestScriptParam2 }
     * 
     */
    public TestScriptParam2 createTestScriptParam2() {
        return new TestScriptParam2();
    }

    /**
     * Create an instance of {@link TestScriptRuleset1 }
     * 
     */
    public TestScriptRuleset1 createTestScriptRuleset1() {
        return new TestScriptRuleset1();
    }

    /**
     * Create an instance of {@link TestScriptRule3 }
     * 
     */
    public TestScriptRule3 createTestScriptRule3() {
        return new TestScriptRule3();
    }

    /**
     * Create an instance of {@link TestScriptParam3 }
     * 
     */
    public TestScriptParam3 createTestScriptParam3() {
        return new TestScriptParam3();
    }

    /**
     * Create an instance of {@link TestScriptTest }
     * 
     */
    public TestScriptTest createTestScriptTest() {
        return new TestScriptTest();
    }

    /**
     * Create an instance of {@link TestScriptAction1 }
     * 
     */
    public TestScriptAction1 createTestScriptAction1() {
        return new TestScriptAction1();
    }

    /**
     * Create an instance of {@link TestScriptTeardown }
     * 
     */
    public TestScriptTeardown createTestScriptTeardown() {
        return new TestScriptTeardown();
    }

    /**
     * Create an instance of {@link TestScriptAction2 }
     * 
     */
    public TestScriptAction2 createTestScriptAction2() {
        return new TestScriptAction2();
    }

    /**
     * Create an instance of {@link AssertionDirectionType }
     * 
     */
    public AssertionDirectionType createAssertionDirectionType() {
        return new AssertionDirectionType();
    }

    /**
     * Create an instance of {@link AssertionResponseTypes }
     * 
     */
    public AssertionResponseTypes createAssertionResponseTypes() {
        return new AssertionResponseTypes();
    }

    /**
     * Create an instance of {@link AssertionOperatorType }
     * 
     */
    public AssertionOperatorType createAssertionOperatorType() {
        return new AssertionOperatorType();
    }

    /**
     * Create an instance of {@link ContentType }
     * 
     */
    public ContentType createContentType() {
        return new ContentType();
    }

    /**
     * Create an instance of {@link ValueSetContact }
     * 
     */
    public ValueSetContact createValueSetContact() {
        return new ValueSetContact();
    }

    /**
     * Create an instance of {@link ValueSetCompose }
     * 
     */
    public ValueSetCompose createValueSetCompose() {
        return new ValueSetCompose();
    }

    /**
     * Create an instance of {@link ValueSetInclude }
     * 
     */
    public ValueSetInclude createValueSetInclude() {
        return new ValueSetInclude();
    }

    /**
     * Create an instance of {@link ValueSetConcept }
     * 
     */
    public ValueSetConcept createValueSetConcept() {
        return new ValueSetConcept();
    }

    /**
     * Create an instance of {@link ValueSetDesignation }
     * 
     */
    public ValueSetDesignation createValueSetDesignation() {
        return new ValueSetDesignation();
    }

    /**
     * Create an instance of {@link ValueSetFilter }
     * 
     */
    public ValueSetFilter createValueSetFilter() {
        return new ValueSetFilter();
    }

    /**
     * Create an instance of {@link ValueSetExpansion }
     * 
     */
    public ValueSetExpansion createValueSetExpansion() {
        return new ValueSetExpansion();
    }

    /**
     * Create an instance of {@link ValueSetParameter }
     * 
     */
    public ValueSetParameter createValueSetParameter() {
        return new ValueSetParameter();
    }

    /**
     * Create an instance of {@link ValueSetContains }
     * 
     */
    public ValueSetContains createValueSetContains() {
        return new ValueSetContains();
    }

    /**
     * Create an instance of {@link FilterOperator }
     * 
     */
    public FilterOperator createFilterOperator() {
        return new FilterOperator();
    }

    /**
     * Create an instance of {@link VisionPrescriptionDispense }
     * 
     */
    public VisionPrescriptionDispense createVisionPrescriptionDispense() {
        return new VisionPrescriptionDispense();
    }

    /**
     * Create an instance of {@link VisionBase }
     * 
     */
    public VisionBase createVisionBase() {
        return new VisionBase();
    }

    /**
     * Create an instance of {@link VisionEyes }
     * 
     */
    public VisionEyes createVisionEyes() {
        return new VisionEyes();
    }

    /**
     * Create an instance of {@link Markdown }
     * 
     */
    public Markdown createMarkdown() {
        return new Markdown();
    }

    /**
     * Create an instance of {@link Integer }
     * 
     */
    public Integer createInteger() {
        // Integer here is the class in this package, not java.lang.Integer, because a type in the
        // same package shadows the implicit java.lang import; renaming it or adding an explicit
        // import of the java.lang type would change what these methods return.
        return new Integer();
    }

    /**
     * Create an instance of {@link DateTime }
     * 
     */
    public DateTime createDateTime() {
        return new DateTime();
    }

    /**
     * Create an instance of {@link UnsignedInt }
     * 
     */
    public UnsignedInt createUnsignedInt() {
        return new UnsignedInt();
    }

    /**
     * Create an instance of {@link Code }
     * 
     */
    public Code createCode() {
        return new Code();
    }

    /**
     * Create an instance of {@link Date }
     * 
     */
    public Date createDate() {
        // Date refers to this package's class; no java.util import exists in this file, so nothing
        // else competes for the name.
        return new Date();
    }

    /**
     * Create an instance of {@link Decimal }
     * 
     */
    public Decimal createDecimal() {
        return new Decimal();
    }

    /**
     * Create an instance of {@link Uri }
     * 
     */
    public Uri createUri() {
        return new Uri();
    }

    /**
     * Create an instance of {@link Id }
     * 
     */
    public Id createId() {
        return new Id();
    }

    /**
     * Create an instance of {@link Base64Binary }
     * 
     */
    public Base64Binary createBase64Binary() {
        return new Base64Binary();
    }

    /**
     * Create an instance of {@link Time }
     * 
     */
    public Time createTime() {
        return new Time();
    }

    /**
     * Create an instance of {@link Oid }
     * 
     */
    public Oid createOid() {
        return new Oid();
    }

    /**
     * Create an instance of {@link PositiveInt }
     * 
     */
    public PositiveInt createPositiveInt() {
        return new PositiveInt();
    }

    /**
     * Create an instance of {@link String }
     * 
     */
    public String createString() {
        // String in this file means this package's String class, not java.lang.String, because
        // package members shadow java.lang; this also applies to the string literals' type only
        // where it is written out, so the QName constructor arguments above are still
        // java.lang.String.
        return new String();
    }

    /**
     * Create an instance of {@link Boolean }
     * 
     */
    public Boolean createBoolean() {
        // Boolean resolves to this package's class for the same shadowing reason as Integer and
        // String.
        return new Boolean();
    }

    /**
     * Create an instance of {@link Uuid }
     * 
     */
    public Uuid createUuid() {
        return new Uuid();
    }

    /**
     * Create an instance of {@link Instant }
     * 
     */
    public Instant createInstant() {
        return new Instant();
    }

    /**
     * Create an instance of {@link ResourceContainer }
     * 
     */
    public ResourceContainer createResourceContainer() {
        return new ResourceContainer();
    }

    /**
     * Create an instance of {@link Extension }
     * 
     */
    public Extension createExtension() {
        return new Extension();
    }

    /**
     * Create an instance of {@link BackboneElement }
     * 
     */
    public BackboneElement createBackboneElement() {
        return new BackboneElement();
    }

    /**
     * Create an instance of {@link Narrative }
     * 
     */
    public Narrative createNarrative() {
        return new Narrative();
    }

    /**
     * Create an instance of {@link NarrativeStatus }
     * 
     */
    public NarrativeStatus createNarrativeStatus() {
        return new NarrativeStatus();
    }

    /**
     * Create an instance of {@link Element }
     * 
     */
    public Element createElement() {
        return new Element();
    }

    /**
     * Create an instance of {@link Period }
     * 
     */
    public Period createPeriod() {
        return new Period();
    }

    /**
     * Create an instance of {@link Coding }
     * 
     */
    public Coding createCoding() {
        return new Coding();
    }

    /**
     * Create an instance of {@link Range }
     * 
     */
    public Range createRange() {
        return new Range();
    }

    /**
     * Create an instance of {@link Quantity }
     * 
     */
    public Quantity createQuantity() {
        return new Quantity();
    }

    /**
     * Create an instance of {@link QuantityComparator }
     * 
     */
    public QuantityComparator createQuantityComparator() {
        return new QuantityComparator();
    }

    /**
     * Create an instance of {@link Attachment }
     * 
     */
    public Attachment createAttachment() {
        return new Attachment();
    }

    /**
     * Create an instance of {@link Ratio }
     * 
     */
    public Ratio createRatio() {
        return new Ratio();
    }

    /**
     * Create an instance of {@link Annotation }
     * 
     */
    public Annotation createAnnotation() {
        return new Annotation();
    }

    /**
     * Create an instance of {@link SampledData }
     * 
     */
    public SampledData createSampledData() {
        return new SampledData();
    }

    /**
     * Create an instance of {@link SampledDataDataType }
     * 
     */
    public SampledDataDataType createSampledDataDataType() {
        return new SampledDataDataType();
    }

    /**
     * Create an instance of {@link Reference }
     * 
     */
    public Reference createReference() {
        return new Reference();
    }

    /**
     * Create an instance of {@link CodeableConcept }
     * 
     */
    public CodeableConcept createCodeableConcept() {
        return new CodeableConcept();
    }

    /**
     * Create an instance of {@link Identifier }
     * 
     */
    public Identifier createIdentifier() {
        return new Identifier();
    }

    /**
     * Create an instance of {@link IdentifierUse }
     * 
     */
    public IdentifierUse createIdentifierUse() {
        return new IdentifierUse();
    }

    /**
     * Create an instance of {@link Signature }
     * 
     */
    public Signature createSignature() {
        return new Signature();
    }

    /**
     * Create an instance of {@link Age }
     * 
     */
    public Age createAge() {
        return new Age();
    }

    /**
     * Create an instance of {@link Count }
     * 
     */
    public Count createCount() {
        return new Count();
    }

    /**
     * Create an instance of {@link Money }
     * 
     */
    public Money createMoney() {
        return new Money();
    }

    /**
     * Create an instance of {@link Distance }
     * 
     */
    public Distance createDistance() {
        return new Distance();
    }

    /**
     * Create an instance of {@link Duration }
     * 
     */
    public Duration createDuration() {
        return new Duration();
    }

    /**
     * Create an instance of {@link SimpleQuantity }
     * 
     */
    public SimpleQuantity createSimpleQuantity() {
        return new SimpleQuantity();
    }

    /**
     * Create an instance of {@link TriggerDefinition }
     * 
     */
    public TriggerDefinition createTriggerDefinition() {
        return new TriggerDefinition();
    }

    /**
     * Create an instance of {@link TriggerType }
     * 
     */
    public TriggerType createTriggerType() {
        return new TriggerType();
    }

    /**
     * Create an instance of {@link ElementDefinition }
     * 
     */
    public ElementDefinition createElementDefinition() {
        return new ElementDefinition();
    }

    /**
     * Create an instance of {@link ElementDefinitionMapping }
     * 
     */
    public ElementDefinitionMapping createElementDefinitionMapping() {
        return new ElementDefinitionMapping();
    }

    /**
     * Create an instance of {@link ElementDefinitionSlicing }
     * 
     */
    public ElementDefinitionSlicing createElementDefinitionSlicing() {
        return new ElementDefinitionSlicing();
    }

    /**
     * Create an instance of {@link ElementDefinitionBinding }
     * 
     */
    public ElementDefinitionBinding createElementDefinitionBinding() {
        return new ElementDefinitionBinding();
    }

    /**
     * Create an instance of {@link ElementDefinitionType }
     * 
     */
    public ElementDefinitionType createElementDefinitionType() {
        return new ElementDefinitionType();
    }

    /**
     * Create an instance of {@link ElementDefinitionBase }
     * 
     */
    public ElementDefinitionBase createElementDefinitionBase() {
        return new ElementDefinitionBase();
    }

    /**
     * Create an instance of {@link ElementDefinitionConstraint }
     * 
     */
    public ElementDefinitionConstraint createElementDefinitionConstraint() {
        return new ElementDefinitionConstraint();
    }

    /**
     * Create an instance of {@link PropertyRepresentation }
     * 
     */
    public PropertyRepresentation createPropertyRepresentation() {
        return new PropertyRepresentation();
    }

    /**
     * Create an instance of {@link SlicingRules }
     * 
     */
    public SlicingRules createSlicingRules() {
        return new SlicingRules();
    }

    /**
     * Create an instance of {@link BindingStrength }
     * 
     */
    public BindingStrength createBindingStrength() {
        return new BindingStrength();
    }

    /**
     * Create an instance of {@link AggregationMode }
     * 
     */
    public AggregationMode createAggregationMode() {
        return new AggregationMode();
    }

    /**
     * Create an instance of {@link ReferenceVersionRules }
     * 
     */
    public ReferenceVersionRules createReferenceVersionRules() {
        return new ReferenceVersionRules();
    }

    /**
     * Create an instance of {@link ConstraintSeverity }
     * 
     */
    public ConstraintSeverity createConstraintSeverity() {
        return new ConstraintSeverity();
    }

    /**
     * Create an instance of {@link Timing }
     * 
     */
    public Timing createTiming() {
        return new Timing();
    }

    /**
     * Create an instance of {@link TimingRepeat }
     * 
     */
    public TimingRepeat createTimingRepeat() {
        return new TimingRepeat();
    }

    /**
     * Create an instance of {@link UnitsOfTime }
     * 
     */
    public UnitsOfTime createUnitsOfTime() {
        return new UnitsOfTime();
    }

    /**
     * Create an instance of {@link EventTiming }
     * 
     */
    public EventTiming createEventTiming() {
        return new EventTiming();
    }

    /**
     * Create an instance of {@link ModuleMetadata }
     * 
     */
    public ModuleMetadata createModuleMetadata() {
        return new ModuleMetadata();
    }

    /**
     * Create an instance of {@link ModuleMetadataRelatedResource }
     * 
     */
    public ModuleMetadataRelatedResource createModuleMetadataRelatedResource() {
        return new ModuleMetadataRelatedResource();
    }

    /**
     * Create an instance of {@link ModuleMetadataContributor }
     * 
     */
    public ModuleMetadataContributor createModuleMetadataContributor() {
        return new ModuleMetadataContributor();
    }

    /**
     * Create an instance of {@link ModuleMetadataContact1 }
     * 
     */
    public ModuleMetadataContact1 createModuleMetadataContact1() {
        // ModuleMetadataContact1 comes before ModuleMetadataContact here; the two are different
        // classes, and the order of the factory methods has no effect.
        return new ModuleMetadataContact1();
    }

    /**
     * Create an instance of {@link ModuleMetadataContact }
     * 
     */
    public ModuleMetadataContact createModuleMetadataContact() {
        return new ModuleMetadataContact();
    }

    /**
     * Create an instance of {@link ModuleMetadataCoverage }
     * 
     */
    public ModuleMetadataCoverage createModuleMetadataCoverage() {
        return new ModuleMetadataCoverage();
    }

    /**
     * Create an instance of {@link ModuleMetadataType }
     * 
     */
    public ModuleMetadataType createModuleMetadataType() {
        return new ModuleMetadataType();
    }

    /**
     * Create an instance of {@link ModuleMetadataStatus }
     * 
     */
    public ModuleMetadataStatus createModuleMetadataStatus() {
        return new ModuleMetadataStatus();
    }

    /**
     * Create an instance of {@link ModuleMetadataResourceType }
     * 
     */
    public ModuleMetadataResourceType createModuleMetadataResourceType() {
        return new ModuleMetadataResourceType();
    }

    /**
     * Create an instance of {@link ModuleMetadataContributorType }
     * 
     */
    public ModuleMetadataContributorType createModuleMetadataContributorType() {
        return new ModuleMetadataContributorType();
    }

    /**
     * Create an instance of {@link ActionDefinition }
     * 
     */
    public ActionDefinition createActionDefinition() {
        return new ActionDefinition();
    }

    /**
     * Create an instance of {@link ActionDefinitionBehavior }
     * 
     */
    public ActionDefinitionBehavior createActionDefinitionBehavior() {
        return new ActionDefinitionBehavior();
    }

    /**
     * Create an instance of {@link ActionDefinitionCustomization }
     * 
     */
    public ActionDefinitionCustomization createActionDefinitionCustomization() {
        return new ActionDefinitionCustomization();
    }

    /**
     * Create an instance of {@link ActionDefinitionRelatedAction }
     * 
     */
    public ActionDefinitionRelatedAction createActionDefinitionRelatedAction() {
        return new ActionDefinitionRelatedAction();
    }

    /**
     * Create an instance of {@link ParticipantType }
     * 
     */
    public ParticipantType createParticipantType() {
        return new ParticipantType();
    }

    /**
     * Create an instance of {@link ActionType }
     * 
     */
    public ActionType createActionType() {
        return new ActionType();
    }

    /**
     * Create an instance of {@link ActionRelationshipType }
     * 
     */
    public ActionRelationshipType createActionRelationshipType() {
        return new ActionRelationshipType();
    }

    /**
     * Create an instance of {@link ActionRelationshipAnchor }
     * 
     */
    public ActionRelationshipAnchor createActionRelationshipAnchor() {
        return new ActionRelationshipAnchor();
    }

    /**
     * Create an instance of {@link Address }
     * 
     */
    public Address createAddress() {
        return new Address();
    }

    /**
     * Create an instance of {@link AddressUse }
     * 
     */
    public AddressUse createAddressUse() {
        return new AddressUse();
    }

    /**
     * Create an instance of {@link AddressType }
     * 
     */
    public AddressType createAddressType() {
        return new AddressType();
    }

    /**
     * Create an instance of {@link HumanName }
     * 
     */
    public HumanName createHumanName() {
        return new HumanName();
    }

    /**
     * Create an instance of {@link NameUse }
     * 
     */
    public NameUse createNameUse() {
        return new NameUse();
    }

    /**
     * Create an instance of {@link DataRequirement }
     * 
     */
    public DataRequirement createDataRequirement() {
        return new DataRequirement();
    }

    /**
     * Create an instance of {@link DataRequirementDateFilter }
     * 
     */
    public DataRequirementDateFilter createDataRequirementDateFilter() {
        return new DataRequirementDateFilter();
    }

    /**
     * Create an instance of {@link DataRequirementCodeFilter }
     * 
     */
    public DataRequirementCodeFilter createDataRequirementCodeFilter() {
        return new DataRequirementCodeFilter();
    }

    /**
     * Create an instance of {@link Meta }
     * 
     */
    public Meta createMeta() {
        return new Meta();
    }

    /**
     * Create an instance of {@link ParameterDefinition }
     * 
     */
    public ParameterDefinition createParameterDefinition() {
        return new ParameterDefinition();
    }

    /**
     * Create an instance of {@link ContactPoint }
     * 
     */
    public ContactPoint createContactPoint() {
        return new ContactPoint();
    }

    /**
     * Create an instance of {@link ContactPointSystem }
     * 
     */
    public ContactPointSystem createContactPointSystem() {
        return new ContactPointSystem();
    }

    /**
     * Create an instance of {@link ContactPointUse }
     * 
     */
    public ContactPointUse createContactPointUse() {
        return new ContactPointUse();
    }

    /**
     * Create an instance of {@link Resource }
     * 
     */
    public Resource createResource() {
        return new Resource();
    }

    /**
     * Create an instance of {@link DomainResource }
     * 
     */
    public DomainResource createDomainResource() {
        return new DomainResource();
    }

    /**
     * Create an instance of {@link NoteType }
     * 
     */
    public NoteType createNoteType() {
        return new NoteType();
    }

    /**
     * Create an instance of {@link DocumentReferenceStatus }
     * 
     */
    public DocumentReferenceStatus createDocumentReferenceStatus() {
        return new DocumentReferenceStatus();
    }

    /**
     * Create an instance of {@link ConceptMapEquivalence }
     * 
     */
    public ConceptMapEquivalence createConceptMapEquivalence() {
        return new ConceptMapEquivalence();
    }

    /**
     * Create an instance of {@link RemittanceOutcome }
     * 
     */
    public RemittanceOutcome createRemittanceOutcome() {
        return new RemittanceOutcome();
    }

    /**
     * Create an instance of {@link ConformanceResourceStatus }
     * 
     */
    public ConformanceResourceStatus createConformanceResourceStatus() {
        return new ConformanceResourceStatus();
    }

    /**
     * Create an instance of {@link AdministrativeGender }
     * 
     */
    public AdministrativeGender createAdministrativeGender() {
        return new AdministrativeGender();
    }

    /**
     * Create an instance of {@link SearchParamType }
     * 
     */
    public SearchParamType createSearchParamType() {
        return new SearchParamType();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceReaction }
     * 
     */
    public AllergyIntoleranceReaction createAllergyIntoleranceReaction() {
        return new AllergyIntoleranceReaction();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceCertainty }
     * 
     */
    public AllergyIntoleranceCertainty createAllergyIntoleranceCertainty() {
        return new AllergyIntoleranceCertainty();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceType }
     * 
     */
    public AllergyIntoleranceType createAllergyIntoleranceType() {
        return new AllergyIntoleranceType();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceSeverity }
     * 
     */
    public AllergyIntoleranceSeverity createAllergyIntoleranceSeverity() {
        return new AllergyIntoleranceSeverity();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceCriticality }
     * 
     */
    public AllergyIntoleranceCriticality createAllergyIntoleranceCriticality() {
        return new AllergyIntoleranceCriticality();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceCategory }
     * 
     */
    public AllergyIntoleranceCategory createAllergyIntoleranceCategory() {
        return new AllergyIntoleranceCategory();
    }

    /**
     * Create an instance of {@link AllergyIntoleranceStatus }
     * 
     */
    public AllergyIntoleranceStatus createAllergyIntoleranceStatus() {
        return new AllergyIntoleranceStatus();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Account }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Account")
    public JAXBElement<Account> createAccount(Account value) {
        // The null third argument leaves the element without a scope, which marks it as a global
        // (root-level) element. This is what allows an Account to be marshalled as a document
        // root.
        return new JAXBElement<Account>(_Account_QNAME, Account.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Appointment }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Appointment")
    public JAXBElement<Appointment> createAppointment(Appointment value) {
        // This overload shares its name with the no-argument createAppointment; the parameter
        // alone tells them apart. One makes a bare object, and this one wraps an existing object
        // as an element.
        return new JAXBElement<Appointment>(_Appointment_QNAME, Appointment.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AppointmentResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "AppointmentResponse")
    public JAXBElement<AppointmentResponse> createAppointmentResponse(AppointmentResponse value) {
        return new JAXBElement<AppointmentResponse>(_AppointmentResponse_QNAME, AppointmentResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AuditEvent }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "AuditEvent")
    public JAXBElement<AuditEvent> createAuditEvent(AuditEvent value) {
        return new JAXBElement<AuditEvent>(_AuditEvent_QNAME, AuditEvent.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Basic }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Basic")
    public JAXBElement<Basic> createBasic(Basic value) {
        return new JAXBElement<Basic>(_Basic_QNAME, Basic.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Binary }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Binary")
    public JAXBElement<Binary> createBinary(Binary value) {
        return new JAXBElement<Binary>(_Binary_QNAME, Binary.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BodySite }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "BodySite")
    public JAXBElement<BodySite> createBodySite(BodySite value) {
        return new JAXBElement<BodySite>(_BodySite_QNAME, BodySite.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Bundle }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Bundle")
    public JAXBElement<Bundle> createBundle(Bundle value) {
        return new JAXBElement<Bundle>(_Bundle_QNAME, Bundle.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CarePlan }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "CarePlan")
    public JAXBElement<CarePlan> createCarePlan(CarePlan value) {
        return new JAXBElement<CarePlan>(_CarePlan_QNAME, CarePlan.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CareTeam }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "CareTeam")
    public JAXBElement<CareTeam> createCareTeam(CareTeam value) {
        return new JAXBElement<CareTeam>(_CareTeam_QNAME, CareTeam.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Claim }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Claim")
    public JAXBElement<Claim> createClaim(Claim value) {
        return new JAXBElement<Claim>(_Claim_QNAME, Claim.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ClaimResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ClaimResponse")
    public JAXBElement<ClaimResponse> createClaimResponse(ClaimResponse value) {
        return new JAXBElement<ClaimResponse>(_ClaimResponse_QNAME, ClaimResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ClinicalImpression }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ClinicalImpression")
    public JAXBElement<ClinicalImpression> createClinicalImpression(ClinicalImpression value) {
        return new JAXBElement<ClinicalImpression>(_ClinicalImpression_QNAME, ClinicalImpression.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodeSystem }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "CodeSystem")
    public JAXBElement<CodeSystem> createCodeSystem(CodeSystem value) {
        return new JAXBElement<CodeSystem>(_CodeSystem_QNAME, CodeSystem.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Communication }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Communication")
    public JAXBElement<Communication> createCommunication(Communication value) {
        return new JAXBElement<Communication>(_Communication_QNAME, Communication.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CommunicationRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "CommunicationRequest")
    public JAXBElement<CommunicationRequest> createCommunicationRequest(CommunicationRequest value) {
        return new JAXBElement<CommunicationRequest>(_CommunicationRequest_QNAME, CommunicationRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CompartmentDefinition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "CompartmentDefinition")
    public JAXBElement<CompartmentDefinition> createCompartmentDefinition(CompartmentDefinition value) {
        return new JAXBElement<CompartmentDefinition>(_CompartmentDefinition_QNAME, CompartmentDefinition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Composition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Composition")
    public JAXBElement<Composition> createComposition(Composition value) {
        return new JAXBElement<Composition>(_Composition_QNAME, Composition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ConceptMap }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ConceptMap")
    public JAXBElement<ConceptMap> createConceptMap(ConceptMap value) {
        return new JAXBElement<ConceptMap>(_ConceptMap_QNAME, ConceptMap.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Condition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Condition")
    public JAXBElement<Condition> createCondition(Condition value) {
        return new JAXBElement<Condition>(_Condition_QNAME, Condition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Conformance }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Conformance")
    public JAXBElement<Conformance> createConformance(Conformance value) {
        return new JAXBElement<Conformance>(_Conformance_QNAME, Conformance.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Contract }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Contract")
    public JAXBElement<Contract> createContract(Contract value) {
        return new JAXBElement<Contract>(_Contract_QNAME, Contract.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Coverage }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Coverage")
    public JAXBElement<Coverage> createCoverage(Coverage value) {
        return new JAXBElement<Coverage>(_Coverage_QNAME, Coverage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataElement }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DataElement")
    public JAXBElement<DataElement> createDataElement(DataElement value) {
        return new JAXBElement<DataElement>(_DataElement_QNAME, DataElement.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DecisionSupportRule }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DecisionSupportRule")
    public JAXBElement<DecisionSupportRule> createDecisionSupportRule(DecisionSupportRule value) {
        return new JAXBElement<DecisionSupportRule>(_DecisionSupportRule_QNAME, DecisionSupportRule.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DecisionSupportServiceModule }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DecisionSupportServiceModule")
    public JAXBElement<DecisionSupportServiceModule> createDecisionSupportServiceModule(DecisionSupportServiceModule value) {
        return new JAXBElement<DecisionSupportServiceModule>(_DecisionSupportServiceModule_QNAME, DecisionSupportServiceModule.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DetectedIssue }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DetectedIssue")
    public JAXBElement<DetectedIssue> createDetectedIssue(DetectedIssue value) {
        return new JAXBElement<DetectedIssue>(_DetectedIssue_QNAME, DetectedIssue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Device }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Device")
    public JAXBElement<Device> createDevice(Device value) {
        return new JAXBElement<Device>(_Device_QNAME, Device.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeviceComponent }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DeviceComponent")
    public JAXBElement<DeviceComponent> createDeviceComponent(DeviceComponent value) {
        return new JAXBElement<DeviceComponent>(_DeviceComponent_QNAME, DeviceComponent.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeviceMetric }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DeviceMetric")
    public JAXBElement<DeviceMetric> createDeviceMetric(DeviceMetric value) {
        return new JAXBElement<DeviceMetric>(_DeviceMetric_QNAME, DeviceMetric.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeviceUseRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DeviceUseRequest")
    public JAXBElement<DeviceUseRequest> createDeviceUseRequest(DeviceUseRequest value) {
        return new JAXBElement<DeviceUseRequest>(_DeviceUseRequest_QNAME, DeviceUseRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DeviceUseStatement }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DeviceUseStatement")
    public JAXBElement<DeviceUseStatement> createDeviceUseStatement(DeviceUseStatement value) {
        return new JAXBElement<DeviceUseStatement>(_DeviceUseStatement_QNAME, DeviceUseStatement.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DiagnosticOrder }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DiagnosticOrder")
    public JAXBElement<DiagnosticOrder> createDiagnosticOrder(DiagnosticOrder value) {
        return new JAXBElement<DiagnosticOrder>(_DiagnosticOrder_QNAME, DiagnosticOrder.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DiagnosticReport }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DiagnosticReport")
    public JAXBElement<DiagnosticReport> createDiagnosticReport(DiagnosticReport value) {
        return new JAXBElement<DiagnosticReport>(_DiagnosticReport_QNAME, DiagnosticReport.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentManifest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DocumentManifest")
    public JAXBElement<DocumentManifest> createDocumentManifest(DocumentManifest value) {
        return new JAXBElement<DocumentManifest>(_DocumentManifest_QNAME, DocumentManifest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentReference }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "DocumentReference")
    public JAXBElement<DocumentReference> createDocumentReference(DocumentReference value) {
        return new JAXBElement<DocumentReference>(_DocumentReference_QNAME, DocumentReference.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EligibilityRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "EligibilityRequest")
    public JAXBElement<EligibilityRequest> createEligibilityRequest(EligibilityRequest value) {
        return new JAXBElement<EligibilityRequest>(_EligibilityRequest_QNAME, EligibilityRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EligibilityResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "EligibilityResponse")
    public JAXBElement<EligibilityResponse> createEligibilityResponse(EligibilityResponse value) {
        return new JAXBElement<EligibilityResponse>(_EligibilityResponse_QNAME, EligibilityResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Encounter }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Encounter")
    public JAXBElement<Encounter> createEncounter(Encounter value) {
        return new JAXBElement<Encounter>(_Encounter_QNAME, Encounter.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EnrollmentRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "EnrollmentRequest")
    public JAXBElement<EnrollmentRequest> createEnrollmentRequest(EnrollmentRequest value) {
        return new JAXBElement<EnrollmentRequest>(_EnrollmentRequest_QNAME, EnrollmentRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EnrollmentResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "EnrollmentResponse")
    public JAXBElement<EnrollmentResponse> createEnrollmentResponse(EnrollmentResponse value) {
        return new JAXBElement<EnrollmentResponse>(_EnrollmentResponse_QNAME, EnrollmentResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link EpisodeOfCare }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "EpisodeOfCare")
    public JAXBElement<EpisodeOfCare> createEpisodeOfCare(EpisodeOfCare value) {
        return new JAXBElement<EpisodeOfCare>(_EpisodeOfCare_QNAME, EpisodeOfCare.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExpansionProfile }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ExpansionProfile")
    public JAXBElement<ExpansionProfile> createExpansionProfile(ExpansionProfile value) {
        return new JAXBElement<ExpansionProfile>(_ExpansionProfile_QNAME, ExpansionProfile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExplanationOfBenefit }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ExplanationOfBenefit")
    public JAXBElement<ExplanationOfBenefit> createExplanationOfBenefit(ExplanationOfBenefit value) {
        return new JAXBElement<ExplanationOfBenefit>(_ExplanationOfBenefit_QNAME, ExplanationOfBenefit.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FamilyMemberHistory }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "FamilyMemberHistory")
    public JAXBElement<FamilyMemberHistory> createFamilyMemberHistory(FamilyMemberHistory value) {
        return new JAXBElement<FamilyMemberHistory>(_FamilyMemberHistory_QNAME, FamilyMemberHistory.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Flag }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Flag")
    public JAXBElement<Flag> createFlag(Flag value) {
        return new JAXBElement<Flag>(_Flag_QNAME, Flag.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Goal }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Goal")
    public JAXBElement<Goal> createGoal(Goal value) {
        return new JAXBElement<Goal>(_Goal_QNAME, Goal.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Group }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Group")
    public JAXBElement<Group> createGroup(Group value) {
        return new JAXBElement<Group>(_Group_QNAME, Group.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GuidanceResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "GuidanceResponse")
    public JAXBElement<GuidanceResponse> createGuidanceResponse(GuidanceResponse value) {
        return new JAXBElement<GuidanceResponse>(_GuidanceResponse_QNAME, GuidanceResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link HealthcareService }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "HealthcareService")
    public JAXBElement<HealthcareService> createHealthcareService(HealthcareService value) {
        return new JAXBElement<HealthcareService>(_HealthcareService_QNAME, HealthcareService.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImagingExcerpt }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ImagingExcerpt")
    public JAXBElement<ImagingExcerpt> createImagingExcerpt(ImagingExcerpt value) {
        return new JAXBElement<ImagingExcerpt>(_ImagingExcerpt_QNAME, ImagingExcerpt.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImagingObjectSelection }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ImagingObjectSelection")
    public JAXBElement<ImagingObjectSelection> createImagingObjectSelection(ImagingObjectSelection value) {
        return new JAXBElement<ImagingObjectSelection>(_ImagingObjectSelection_QNAME, ImagingObjectSelection.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImagingStudy }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ImagingStudy")
    public JAXBElement<ImagingStudy> createImagingStudy(ImagingStudy value) {
        return new JAXBElement<ImagingStudy>(_ImagingStudy_QNAME, ImagingStudy.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Immunization }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Immunization")
    public JAXBElement<Immunization> createImmunization(Immunization value) {
        return new JAXBElement<Immunization>(_Immunization_QNAME, Immunization.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImmunizationRecommendation }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ImmunizationRecommendation")
    public JAXBElement<ImmunizationRecommendation> createImmunizationRecommendation(ImmunizationRecommendation value) {
        return new JAXBElement<ImmunizationRecommendation>(_ImmunizationRecommendation_QNAME, ImmunizationRecommendation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ImplementationGuide }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ImplementationGuide")
    public JAXBElement<ImplementationGuide> createImplementationGuide(ImplementationGuide value) {
        return new JAXBElement<ImplementationGuide>(_ImplementationGuide_QNAME, ImplementationGuide.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Library }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Library")
    public JAXBElement<Library> createLibrary(Library value) {
        return new JAXBElement<Library>(_Library_QNAME, Library.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Linkage }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Linkage")
    public JAXBElement<Linkage> createLinkage(Linkage value) {
        return new JAXBElement<Linkage>(_Linkage_QNAME, Linkage.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link List }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "List")
    public JAXBElement<List> createList(List value) {
        // List is this package's class; no java.util.List is imported here, so the name resolves
        // to org.hl7.fhir.List.
        return new JAXBElement<List>(_List_QNAME, List.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Location }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Location")
    public JAXBElement<Location> createLocation(Location value) {
        return new JAXBElement<Location>(_Location_QNAME, Location.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Measure }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Measure")
    public JAXBElement<Measure> createMeasure(Measure value) {
        return new JAXBElement<Measure>(_Measure_QNAME, Measure.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MeasureReport }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "MeasureReport")
    public JAXBElement<MeasureReport> createMeasureReport(MeasureReport value) {
        return new JAXBElement<MeasureReport>(_MeasureReport_QNAME, MeasureReport.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Media }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Media")
    public JAXBElement<Media> createMedia(Media value) {
        return new JAXBElement<Media>(_Media_QNAME, Media.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Medication }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Medication")
    public JAXBElement<Medication> createMedication(Medication value) {
        return new JAXBElement<Medication>(_Medication_QNAME, Medication.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MedicationAdministration }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "MedicationAdministration")
    public JAXBElement<MedicationAdministration> createMedicationAdministration(MedicationAdministration value) {
        return new JAXBElement<MedicationAdministration>(_MedicationAdministration_QNAME, MedicationAdministration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MedicationDispense }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "MedicationDispense")
    public JAXBElement<MedicationDispense> createMedicationDispense(MedicationDispense value) {
        return new JAXBElement<MedicationDispense>(_MedicationDispense_QNAME, MedicationDispense.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MedicationOrder }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "MedicationOrder")
    public JAXBElement<MedicationOrder> createMedicationOrder(MedicationOrder value) {
        return new JAXBElement<MedicationOrder>(_MedicationOrder_QNAME, MedicationOrder.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MedicationStatement }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "MedicationStatement")
    public JAXBElement<MedicationStatement> createMedicationStatement(MedicationStatement value) {
        return new JAXBElement<MedicationStatement>(_MedicationStatement_QNAME, MedicationStatement.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MessageHeader }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "MessageHeader")
    public JAXBElement<MessageHeader> createMessageHeader(MessageHeader value) {
        return new JAXBElement<MessageHeader>(_MessageHeader_QNAME, MessageHeader.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ModuleDefinition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ModuleDefinition")
    public JAXBElement<ModuleDefinition> createModuleDefinition(ModuleDefinition value) {
        return new JAXBElement<ModuleDefinition>(_ModuleDefinition_QNAME, ModuleDefinition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NamingSystem }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "NamingSystem")
    public JAXBElement<NamingSystem> createNamingSystem(NamingSystem value) {
        return new JAXBElement<NamingSystem>(_NamingSystem_QNAME, NamingSystem.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NutritionOrder }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "NutritionOrder")
    public JAXBElement<NutritionOrder> createNutritionOrder(NutritionOrder value) {
        return new JAXBElement<NutritionOrder>(_NutritionOrder_QNAME, NutritionOrder.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Observation }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Observation")
    public JAXBElement<Observation> createObservation(Observation value) {
        return new JAXBElement<Observation>(_Observation_QNAME, Observation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OperationDefinition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "OperationDefinition")
    public JAXBElement<OperationDefinition> createOperationDefinition(OperationDefinition value) {
        return new JAXBElement<OperationDefinition>(_OperationDefinition_QNAME, OperationDefinition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OperationOutcome }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "OperationOutcome")
    public JAXBElement<OperationOutcome> createOperationOutcome(OperationOutcome value) {
        return new JAXBElement<OperationOutcome>(_OperationOutcome_QNAME, OperationOutcome.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Order }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Order")
    public JAXBElement<Order> createOrder(Order value) {
        return new JAXBElement<Order>(_Order_QNAME, Order.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OrderResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "OrderResponse")
    public JAXBElement<OrderResponse> createOrderResponse(OrderResponse value) {
        return new JAXBElement<OrderResponse>(_OrderResponse_QNAME, OrderResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OrderSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "OrderSet")
    public JAXBElement<OrderSet> createOrderSet(OrderSet value) {
        return new JAXBElement<OrderSet>(_OrderSet_QNAME, OrderSet.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Organization }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Organization")
    public JAXBElement<Organization> createOrganization(Organization value) {
        return new JAXBElement<Organization>(_Organization_QNAME, Organization.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Parameters }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Parameters")
    public JAXBElement<Parameters> createParameters(Parameters value) {
        return new JAXBElement<Parameters>(_Parameters_QNAME, Parameters.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Patient }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Patient")
    public JAXBElement<Patient> createPatient(Patient value) {
        return new JAXBElement<Patient>(_Patient_QNAME, Patient.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PaymentNotice }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "PaymentNotice")
    public JAXBElement<PaymentNotice> createPaymentNotice(PaymentNotice value) {
        return new JAXBElement<PaymentNotice>(_PaymentNotice_QNAME, PaymentNotice.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PaymentReconciliation }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "PaymentReconciliation")
    public JAXBElement<PaymentReconciliation> createPaymentReconciliation(PaymentReconciliation value) {
        return new JAXBElement<PaymentReconciliation>(_PaymentReconciliation_QNAME, PaymentReconciliation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Person }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Person")
    public JAXBElement<Person> createPerson(Person value) {
        return new JAXBElement<Person>(_Person_QNAME, Person.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Practitioner }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Practitioner")
    public JAXBElement<Practitioner> createPractitioner(Practitioner value) {
        return new JAXBElement<Practitioner>(_Practitioner_QNAME, Practitioner.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PractitionerRole }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "PractitionerRole")
    public JAXBElement<PractitionerRole> createPractitionerRole(PractitionerRole value) {
        return new JAXBElement<PractitionerRole>(_PractitionerRole_QNAME, PractitionerRole.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Procedure }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Procedure")
    public JAXBElement<Procedure> createProcedure(Procedure value) {
        return new JAXBElement<Procedure>(_Procedure_QNAME, Procedure.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProcedureRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ProcedureRequest")
    public JAXBElement<ProcedureRequest> createProcedureRequest(ProcedureRequest value) {
        return new JAXBElement<ProcedureRequest>(_ProcedureRequest_QNAME, ProcedureRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProcessRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ProcessRequest")
    public JAXBElement<ProcessRequest> createProcessRequest(ProcessRequest value) {
        return new JAXBElement<ProcessRequest>(_ProcessRequest_QNAME, ProcessRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ProcessResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ProcessResponse")
    public JAXBElement<ProcessResponse> createProcessResponse(ProcessResponse value) {
        return new JAXBElement<ProcessResponse>(_ProcessResponse_QNAME, ProcessResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Protocol }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Protocol")
    public JAXBElement<Protocol> createProtocol(Protocol value) {
        return new JAXBElement<Protocol>(_Protocol_QNAME, Protocol.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Provenance }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Provenance")
    public JAXBElement<Provenance> createProvenance(Provenance value) {
        return new JAXBElement<Provenance>(_Provenance_QNAME, Provenance.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Questionnaire }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Questionnaire")
    public JAXBElement<Questionnaire> createQuestionnaire(Questionnaire value) {
        return new JAXBElement<Questionnaire>(_Questionnaire_QNAME, Questionnaire.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link QuestionnaireResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "QuestionnaireResponse")
    public JAXBElement<QuestionnaireResponse> createQuestionnaireResponse(QuestionnaireResponse value) {
        return new JAXBElement<QuestionnaireResponse>(_QuestionnaireResponse_QNAME, QuestionnaireResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ReferralRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ReferralRequest")
    public JAXBElement<ReferralRequest> createReferralRequest(ReferralRequest value) {
        return new JAXBElement<ReferralRequest>(_ReferralRequest_QNAME, ReferralRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RelatedPerson }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "RelatedPerson")
    public JAXBElement<RelatedPerson> createRelatedPerson(RelatedPerson value) {
        return new JAXBElement<RelatedPerson>(_RelatedPerson_QNAME, RelatedPerson.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link RiskAssessment }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "RiskAssessment")
    public JAXBElement<RiskAssessment> createRiskAssessment(RiskAssessment value) {
        return new JAXBElement<RiskAssessment>(_RiskAssessment_QNAME, RiskAssessment.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Schedule }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Schedule")
    public JAXBElement<Schedule> createSchedule(Schedule value) {
        return new JAXBElement<Schedule>(_Schedule_QNAME, Schedule.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SearchParameter }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "SearchParameter")
    public JAXBElement<SearchParameter> createSearchParameter(SearchParameter value) {
        return new JAXBElement<SearchParameter>(_SearchParameter_QNAME, SearchParameter.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Sequence }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Sequence")
    public JAXBElement<Sequence> createSequence(Sequence value) {
        return new JAXBElement<Sequence>(_Sequence_QNAME, Sequence.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Slot }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Slot")
    public JAXBElement<Slot> createSlot(Slot value) {
        return new JAXBElement<Slot>(_Slot_QNAME, Slot.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Specimen }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Specimen")
    public JAXBElement<Specimen> createSpecimen(Specimen value) {
        return new JAXBElement<Specimen>(_Specimen_QNAME, Specimen.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StructureDefinition }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "StructureDefinition")
    public JAXBElement<StructureDefinition> createStructureDefinition(StructureDefinition value) {
        return new JAXBElement<StructureDefinition>(_StructureDefinition_QNAME, StructureDefinition.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StructureMap }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "StructureMap")
    public JAXBElement<StructureMap> createStructureMap(StructureMap value) {
        return new JAXBElement<StructureMap>(_StructureMap_QNAME, StructureMap.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Subscription }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Subscription")
    public JAXBElement<Subscription> createSubscription(Subscription value) {
        return new JAXBElement<Subscription>(_Subscription_QNAME, Subscription.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Substance }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Substance")
    public JAXBElement<Substance> createSubstance(Substance value) {
        return new JAXBElement<Substance>(_Substance_QNAME, Substance.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SupplyDelivery }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "SupplyDelivery")
    public JAXBElement<SupplyDelivery> createSupplyDelivery(SupplyDelivery value) {
        return new JAXBElement<SupplyDelivery>(_SupplyDelivery_QNAME, SupplyDelivery.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SupplyRequest }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "SupplyRequest")
    public JAXBElement<SupplyRequest> createSupplyRequest(SupplyRequest value) {
        return new JAXBElement<SupplyRequest>(_SupplyRequest_QNAME, SupplyRequest.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Task }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "Task")
    public JAXBElement<Task> createTask(Task value) {
        return new JAXBElement<Task>(_Task_QNAME, Task.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link TestScript }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "TestScript")
    public JAXBElement<TestScript> createTestScript(TestScript value) {
        return new JAXBElement<TestScript>(_TestScript_QNAME, TestScript.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ValueSet }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "ValueSet")
    public JAXBElement<ValueSet> createValueSet(ValueSet value) {
        return new JAXBElement<ValueSet>(_ValueSet_QNAME, ValueSet.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link VisionPrescription }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "VisionPrescription")
    public JAXBElement<VisionPrescription> createVisionPrescription(VisionPrescription value) {
        return new JAXBElement<VisionPrescription>(_VisionPrescription_QNAME, VisionPrescription.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AllergyIntolerance }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://hl7.org/fhir", name = "AllergyIntolerance")
    public JAXBElement<AllergyIntolerance> createAllergyIntolerance(AllergyIntolerance value) {
        // The declared type passed here must be the same class as the generic parameter; JAXB uses
        // it to pick the binding when it marshals the element.
        return new JAXBElement<AllergyIntolerance>(_AllergyIntolerance_QNAME, AllergyIntolerance.class, null, value);
    }

}
