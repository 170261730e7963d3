/*
 * Holds a measure resource as a JAXB-bound bean. Single-valued fields have plain getters and
 * setters. List fields have no setters and are created on first read. Fluent with-methods wrap
 * both and return the same instance for chaining. Equality, hashing and string rendering go field
 * by field through jaxb2_commons strategy objects: inherited fields first through the superclass,
 * then the fifteen fields here in declaration order. All three routines treat a null list and an
 * empty list alike, so whether a list getter was ever called does not change their result.
 */
package org.hl7.fhir;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * Field access makes JAXB bind the protected fields directly rather than going through the getters
 * and setters. propOrder fixes the XML element sequence to the listed order, which is the same
 * order the fields are declared in and the order equals, hashCode and appendFields visit them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Measure", propOrder = {
        "moduleMetadata",
        "library",
        "disclaimer",
        "scoring",
        "type",
        "riskAdjustment",
        "rateAggregation",
        "rationale",
        "clinicalRecommendationStatement",
        "improvementNotation",
        "definition",
        "guidance",
        "set",
        "group",
        "supplementalData"
})
public class Measure
        extends DomainResource
        implements Equals, HashCode, ToString
{

    // Each single-valued field starts as null and keeps whatever its setter or with-method is
    // given, including null. Nothing here validates or defaults a value on assignment.
    protected ModuleMetadata moduleMetadata;
    // Stays null until getLibrary() or a withLibrary call creates it. equals, hashCode and
    // appendFields read this field directly, so comparing, hashing or printing a measure never
    // allocates the list.
    protected List<Reference> library;
    protected Markdown disclaimer;
    protected MeasureScoring scoring;
    // Created lazily by getType(), like the other list fields; a null field and an empty list are
    // treated as the same value by equals, hashCode and appendFields.
    protected List<MeasureType> type;
    protected String riskAdjustment;
    protected String rateAggregation;
    protected Markdown rationale;
    protected Markdown clinicalRecommendationStatement;
    protected String improvementNotation;
    protected Markdown definition;
    protected Markdown guidance;
    protected String set;
    // Created lazily by getGroup(); no setter exists, so the only ways to change its contents are
    // the live list returned by the getter and the withGroup methods.
    protected List<MeasureGroup> group;
    // Created lazily by getSupplementalData(); like the other three list fields it has no setter.
    protected List<MeasureSupplementalData> supplementalData;

    public ModuleMetadata getModuleMetadata() {
        return moduleMetadata;
    }

    public void setModuleMetadata(ModuleMetadata value) {
        this.moduleMetadata = value;
    }

    // Creates the backing list on the first call and then returns that same list object, not a
    // copy. Adding to, removing from or clearing the result changes this measure directly, and
    // that is the only way to replace its contents. Calling this on a fresh measure leaves an
    // empty list that equals still treats as absent.
    public List<Reference> getLibrary() {
        if (library == null) {
            library = new ArrayList<Reference>();
        }
        return this.library;
    }

    public Markdown getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(Markdown value) {
        this.disclaimer = value;
    }

    public MeasureScoring getScoring() {
        return scoring;
    }

    public void setScoring(MeasureScoring value) {
        this.scoring = value;
    }

    // Same lazy pattern as getLibrary(): the first call allocates an empty list, and later calls
    // return that live instance.
    public List<MeasureType> getType() {
        if (type == null) {
            type = new ArrayList<MeasureType>();
        }
        return this.type;
    }

    public String getRiskAdjustment() {
        return riskAdjustment;
    }

    public void setRiskAdjustment(String value) {
        this.riskAdjustment = value;
    }

    public String getRateAggregation() {
        return rateAggregation;
    }

    public void setRateAggregation(String value) {
        this.rateAggregation = value;
    }

    public Markdown getRationale() {
        return rationale;
    }

    public void setRationale(Markdown value) {
        this.rationale = value;
    }

    public Markdown getClinicalRecommendationStatement() {
        return clinicalRecommendationStatement;
    }

    public void setClinicalRecommendationStatement(Markdown value) {
        this.clinicalRecommendationStatement = value;
    }

    public String getImprovementNotation() {
        return improvementNotation;
    }

    public void setImprovementNotation(String value) {
        this.improvementNotation = value;
    }

    public Markdown getDefinition() {
        return definition;
    }

    public void setDefinition(Markdown value) {
        this.definition = value;
    }

    public Markdown getGuidance() {
        return guidance;
    }

    public void setGuidance(Markdown value) {
        this.guidance = value;
    }

    public String getSet() {
        return set;
    }

    public void setSet(String value) {
        this.set = value;
    }

    // Lazily creates and returns the live group list. Callers that only read should expect an
    // empty list rather than null, even when no group was ever set.
    public List<MeasureGroup> getGroup() {
        if (group == null) {
            group = new ArrayList<MeasureGroup>();
        }
        return this.group;
    }

    // Lazily creates and returns the live supplemental-data list. After the first call the field
    // is never null again, because nothing here resets it.
    public List<MeasureSupplementalData> getSupplementalData() {
        if (supplementalData == null) {
            supplementalData = new ArrayList<MeasureSupplementalData>();
        }
        return this.supplementalData;
    }

    // Goes through setModuleMetadata, so an override of that setter also applies to fluent calls.
    // Returns this so calls can be chained.
    public Measure withModuleMetadata(ModuleMetadata value) {
        setModuleMetadata(value);
        return this;
    }

    // A null array is ignored, but null elements inside a non-null array are appended as they are.
    // For example, withLibrary(a, null) adds two entries, the second null. Entries go after any
    // already present rather than replacing them, and getLibrary() creates the list if needed.
    public Measure withLibrary(Reference... values) {
        if (values!= null) {
            for (Reference value: values) {
                getLibrary().add(value);
            }
        }
        return this;
    }

    // Appends every element of the collection after the existing entries. A null collection leaves
    // the field untouched, and not even created, since getLibrary() is never reached.
    public Measure withLibrary(Collection<Reference> values) {
        if (values!= null) {
            getLibrary().addAll(values);
        }
        return this;
    }

    public Measure withDisclaimer(Markdown value) {
        setDisclaimer(value);
        return this;
    }

    public Measure withScoring(MeasureScoring value) {
        setScoring(value);
        return this;
    }

    // Appends each given type in argument order. A null array is skipped, while a null element is
    // stored.
    public Measure withType(MeasureType... values) {
        if (values!= null) {
            for (MeasureType value: values) {
                getType().add(value);
            }
        }
        return this;
    }

    // Adds the whole collection through addAll on the live list. Repeated calls accumulate, so
    // calling it twice with [x] leaves [x, x].
    public Measure withType(Collection<MeasureType> values) {
        if (values!= null) {
            getType().addAll(values);
        }
        return this;
    }

    public Measure withRiskAdjustment(String value) {
        setRiskAdjustment(value);
        return this;
    }

    public Measure withRateAggregation(String value) {
        setRateAggregation(value);
        return this;
    }

    public Measure withRationale(Markdown value) {
        setRationale(value);
        return this;
    }

    public Measure withClinicalRecommendationStatement(Markdown value) {
        setClinicalRecommendationStatement(value);
        return this;
    }

    public Measure withImprovementNotation(String value) {
        setImprovementNotation(value);
        return this;
    }

    public Measure withDefinition(Markdown value) {
        setDefinition(value);
        return this;
    }

    public Measure withGuidance(Markdown value) {
        setGuidance(value);
        return this;
    }

    public Measure withSet(String value) {
        setSet(value);
        return this;
    }

    // Appends groups in argument order after existing ones. Nothing checks for duplicates, so the
    // same group object can appear more than once.
    public Measure withGroup(MeasureGroup... values) {
        if (values!= null) {
            for (MeasureGroup value: values) {
                getGroup().add(value);
            }
        }
        return this;
    }

    // Bulk form of withGroup; a null collection is a no-op and does not force the list into
    // existence.
    public Measure withGroup(Collection<MeasureGroup> values) {
        if (values!= null) {
            getGroup().addAll(values);
        }
        return this;
    }

    // Varargs form for supplemental data; same null rules as the other list builders: a null array
    // adds nothing, and a null element is added.
    public Measure withSupplementalData(MeasureSupplementalData... values) {
        if (values!= null) {
            for (MeasureSupplementalData value: values) {
                getSupplementalData().add(value);
            }
        }
        return this;
    }

    // Collection form; addAll appends in the collection's iteration order.
    public Measure withSupplementalData(Collection<MeasureSupplementalData> values) {
        if (values!= null) {
            getSupplementalData().addAll(values);
        }
        return this;
    }

    // Overrides the inherited fluent method only to narrow its return type to Measure, so a chain
    // such as withText(t).withScoring(s) keeps access to this class's methods. The value is stored
    // by the inherited setText.
    @Override
    public Measure withText(Narrative value) {
        setText(value);
        return this;
    }

    // Adds to the inherited contained list through getContained(), skipping a null array. The
    // Measure return type keeps chains typed to this class.
    @Override
    public Measure withContained(ResourceContainer... values) {
        if (values!= null) {
            for (ResourceContainer value: values) {
                getContained().add(value);
            }
        }
        return this;
    }

    @Override
    public Measure withContained(Collection<ResourceContainer> values) {
        if (values!= null) {
            getContained().addAll(values);
        }
        return this;
    }

    // Appends extensions to the inherited extension list. Covariant return only, with no behavior
    // beyond the add loop.
    @Override
    public Measure withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public Measure withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Same as withExtension but targets the inherited modifier-extension list, which is a separate
    // list from the ordinary extensions.
    @Override
    public Measure withModifierExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getModifierExtension().add(value);
            }
        }
        return this;
    }

    @Override
    public Measure withModifierExtension(Collection<Extension> values) {
        if (values!= null) {
            getModifierExtension().addAll(values);
        }
        return this;
    }

    // Stores the id through the inherited setter and returns this measure rather than the
    // supertype.
    @Override
    public Measure withId(Id value) {
        setId(value);
        return this;
    }

    @Override
    public Measure withMeta(Meta value) {
        setMeta(value);
        return this;
    }

    @Override
    public Measure withImplicitRules(Uri value) {
        setImplicitRules(value);
        return this;
    }

    @Override
    public Measure withLanguage(Code value) {
        setLanguage(value);
        return this;
    }

    @Override
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Runs before the identity check; because instanceof is false for null, a null argument
        // returns false here without any strategy call.
        if (!(object instanceof Measure)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // If the inherited fields differ, none of this class's fields are examined.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Measure that = ((Measure) object);
        {
            ModuleMetadata lhsModuleMetadata;
            lhsModuleMetadata = getModuleMetadata();
            ModuleMetadata rhsModuleMetadata;
            rhsModuleMetadata = that.getModuleMetadata();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "moduleMetadata", lhsModuleMetadata), LocatorUtils.property(thatLocator, "moduleMetadata", rhsModuleMetadata), lhsModuleMetadata, rhsModuleMetadata)) {
                return false;
            }
        }
        {
            List<Reference> lhsLibrary;
            // An empty list is passed to the strategy as null. So a measure on which getLibrary()
            // was merely read, leaving an empty list, still equals one whose library was never
            // touched. The field is tested directly so the comparison never creates a list on
            // either side.
            lhsLibrary = ((this.library!= null)&&(!this.library.isEmpty()) ? getLibrary():null);
            List<Reference> rhsLibrary;
            rhsLibrary = ((that.library!= null)&&(!that.library.isEmpty()) ? that.getLibrary():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "library", lhsLibrary), LocatorUtils.property(thatLocator, "library", rhsLibrary), lhsLibrary, rhsLibrary)) {
                return false;
            }
        }
        {
            Markdown lhsDisclaimer;
            lhsDisclaimer = getDisclaimer();
            Markdown rhsDisclaimer;
            rhsDisclaimer = that.getDisclaimer();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "disclaimer", lhsDisclaimer), LocatorUtils.property(thatLocator, "disclaimer", rhsDisclaimer), lhsDisclaimer, rhsDisclaimer)) {
                return false;
            }
        }
        {
            MeasureScoring lhsScoring;
            lhsScoring = getScoring();
            MeasureScoring rhsScoring;
            rhsScoring = that.getScoring();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "scoring", lhsScoring), LocatorUtils.property(thatLocator, "scoring", rhsScoring), lhsScoring, rhsScoring)) {
                return false;
            }
        }
        {
            List<MeasureType> lhsType;
            // Same null-or-empty normalization as the library list. Types [] and an unset type
            // list compare equal, while [] and [t] do not.
            lhsType = ((this.type!= null)&&(!this.type.isEmpty()) ? getType():null);
            List<MeasureType> rhsType;
            rhsType = ((that.type!= null)&&(!that.type.isEmpty()) ? that.getType():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            String lhsRiskAdjustment;
            lhsRiskAdjustment = getRiskAdjustment();
            String rhsRiskAdjustment;
            rhsRiskAdjustment = that.getRiskAdjustment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "riskAdjustment", lhsRiskAdjustment), LocatorUtils.property(thatLocator, "riskAdjustment", rhsRiskAdjustment), lhsRiskAdjustment, rhsRiskAdjustment)) {
                return false;
            }
        }
        {
            String lhsRateAggregation;
            lhsRateAggregation = getRateAggregation();
            String rhsRateAggregation;
            rhsRateAggregation = that.getRateAggregation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rateAggregation", lhsRateAggregation), LocatorUtils.property(thatLocator, "rateAggregation", rhsRateAggregation), lhsRateAggregation, rhsRateAggregation)) {
                return false;
            }
        }
        {
            Markdown lhsRationale;
            lhsRationale = getRationale();
            Markdown rhsRationale;
            rhsRationale = that.getRationale();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "rationale", lhsRationale), LocatorUtils.property(thatLocator, "rationale", rhsRationale), lhsRationale, rhsRationale)) {
                return false;
            }
        }
        {
            Markdown lhsClinicalRecommendationStatement;
            lhsClinicalRecommendationStatement = getClinicalRecommendationStatement();
            Markdown rhsClinicalRecommendationStatement;
            rhsClinicalRecommendationStatement = that.getClinicalRecommendationStatement();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "clinicalRecommendationStatement", lhsClinicalRecommendationStatement), LocatorUtils.property(thatLocator, "clinicalRecommendationStatement", rhsClinicalRecommendationStatement), lhsClinicalRecommendationStatement, rhsClinicalRecommendationStatement)) {
                return false;
            }
        }
        {
            String lhsImprovementNotation;
            lhsImprovementNotation = getImprovementNotation();
            String rhsImprovementNotation;
            rhsImprovementNotation = that.getImprovementNotation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "improvementNotation", lhsImprovementNotation), LocatorUtils.property(thatLocator, "improvementNotation", rhsImprovementNotation), lhsImprovementNotation, rhsImprovementNotation)) {
                return false;
            }
        }
        {
            Markdown lhsDefinition;
            lhsDefinition = getDefinition();
            Markdown rhsDefinition;
            rhsDefinition = that.getDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "definition", lhsDefinition), LocatorUtils.property(thatLocator, "definition", rhsDefinition), lhsDefinition, rhsDefinition)) {
                return false;
            }
        }
        {
            Markdown lhsGuidance;
            lhsGuidance = getGuidance();
            Markdown rhsGuidance;
            rhsGuidance = that.getGuidance();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "guidance", lhsGuidance), LocatorUtils.property(thatLocator, "guidance", rhsGuidance), lhsGuidance, rhsGuidance)) {
                return false;
            }
        }
        {
            String lhsSet;
            lhsSet = getSet();
            String rhsSet;
            rhsSet = that.getSet();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "set", lhsSet), LocatorUtils.property(thatLocator, "set", rhsSet), lhsSet, rhsSet)) {
                return false;
            }
        }
        {
            List<MeasureGroup> lhsGroup;
            // Normalizes an empty group list to null before comparing. Element order and count
            // still matter once both lists are non-empty.
            lhsGroup = ((this.group!= null)&&(!this.group.isEmpty()) ? getGroup():null);
            List<MeasureGroup> rhsGroup;
            rhsGroup = ((that.group!= null)&&(!that.group.isEmpty()) ? that.getGroup():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "group", lhsGroup), LocatorUtils.property(thatLocator, "group", rhsGroup), lhsGroup, rhsGroup)) {
                return false;
            }
        }
        {
            List<MeasureSupplementalData> lhsSupplementalData;
            // Last field compared; reaching the end of the method means every inherited and local
            // field matched.
            lhsSupplementalData = ((this.supplementalData!= null)&&(!this.supplementalData.isEmpty()) ? getSupplementalData():null);
            List<MeasureSupplementalData> rhsSupplementalData;
            rhsSupplementalData = ((that.supplementalData!= null)&&(!that.supplementalData.isEmpty()) ? that.getSupplementalData():null);
            if (!strategy.equals(LocatorUtils.property(thisLocator, "supplementalData", lhsSupplementalData), LocatorUtils.property(thatLocator, "supplementalData", rhsSupplementalData), lhsSupplementalData, rhsSupplementalData)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object object) {
        // Entry point for ordinary callers such as collections. It uses the default JAXB strategy
        // with null locators, so no property path is tracked.
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    @Override
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from the superclass hash and folds in each field in the same order equals checks
        // them. Each strategy call takes the running value and returns the next one, so reordering
        // these blocks would change every computed hash.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            ModuleMetadata theModuleMetadata;
            theModuleMetadata = getModuleMetadata();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "moduleMetadata", theModuleMetadata), currentHashCode, theModuleMetadata);
        }
        {
            List<Reference> theLibrary;
            // Null and empty lists are hashed alike, matching equals. Without this, two measures
            // that compare equal could hash differently just because one had its list getter
            // called.
            theLibrary = ((this.library!= null)&&(!this.library.isEmpty()) ? getLibrary():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "library", theLibrary), currentHashCode, theLibrary);
        }
        {
            Markdown theDisclaimer;
            theDisclaimer = getDisclaimer();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "disclaimer", theDisclaimer), currentHashCode, theDisclaimer);
        }
        {
            MeasureScoring theScoring;
            theScoring = getScoring();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "scoring", theScoring), currentHashCode, theScoring);
        }
        {
            List<MeasureType> theType;
            // Same normalization for the type list, keeping hashCode aligned with the equals rule
            // for that field.
            theType = ((this.type!= null)&&(!this.type.isEmpty()) ? getType():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            String theRiskAdjustment;
            theRiskAdjustment = getRiskAdjustment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "riskAdjustment", theRiskAdjustment), currentHashCode, theRiskAdjustment);
        }
        {
            String theRateAggregation;
            theRateAggregation = getRateAggregation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rateAggregation", theRateAggregation), currentHashCode, theRateAggregation);
        }
        {
            Markdown theRationale;
            theRationale = getRationale();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "rationale", theRationale), currentHashCode, theRationale);
        }
        {
            Markdown theClinicalRecommendationStatement;
            theClinicalRecommendationStatement = getClinicalRecommendationStatement();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "clinicalRecommendationStatement", theClinicalRecommendationStatement), currentHashCode, theClinicalRecommendationStatement);
        }
        {
            String theImprovementNotation;
            theImprovementNotation = getImprovementNotation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "improvementNotation", theImprovementNotation), currentHashCode, theImprovementNotation);
        }
        {
            Markdown theDefinition;
            theDefinition = getDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "definition", theDefinition), currentHashCode, theDefinition);
        }
        {
            Markdown theGuidance;
            theGuidance = getGuidance();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "guidance", theGuidance), currentHashCode, theGuidance);
        }
        {
            String theSet;
            theSet = getSet();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "set", theSet), currentHashCode, theSet);
        }
        {
            List<MeasureGroup> theGroup;
            // Group list hashed as null when empty; when non-empty, the strategy hashes the list
            // contents.
            theGroup = ((this.group!= null)&&(!this.group.isEmpty()) ? getGroup():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "group", theGroup), currentHashCode, theGroup);
        }
        {
            List<MeasureSupplementalData> theSupplementalData;
            theSupplementalData = ((this.supplementalData!= null)&&(!this.supplementalData.isEmpty()) ? getSupplementalData():null);
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "supplementalData", theSupplementalData), currentHashCode, theSupplementalData);
        }
        return currentHashCode;
    }

    @Override
    public int hashCode() {
        // Pairs with equals(Object): both use the JAXB default strategies with null locators and
        // apply the same field order and list normalization.
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    @Override
    public java.lang.String toString() {
        // Renders through the default JAXB string strategy into a fresh builder. A null locator
        // means no property path is attached to the output.
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    @Override
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Wraps the field output in the strategy's start and end markers. appendFields sits
        // between them, so the superclass chain's fields are added inside one pair of markers
        // rather than each level opening its own.
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    @Override
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Inherited fields are written first, so they appear before this class's fields in the
        // rendered text.
        super.appendFields(locator, buffer, strategy);
        {
            ModuleMetadata theModuleMetadata;
            theModuleMetadata = getModuleMetadata();
            strategy.appendField(locator, this, "moduleMetadata", buffer, theModuleMetadata);
        }
        {
            List<Reference> theLibrary;
            // An empty list is written the same way as an absent one, matching equals and
            // hashCode. A freshly read, empty library therefore does not change the printed form.
            theLibrary = ((this.library!= null)&&(!this.library.isEmpty()) ? getLibrary():null);
            strategy.appendField(locator, this, "library", buffer, theLibrary);
        }
        {
            Markdown theDisclaimer;
            theDisclaimer = getDisclaimer();
            strategy.appendField(locator, this, "disclaimer", buffer, theDisclaimer);
        }
        {
            MeasureScoring theScoring;
            theScoring = getScoring();
            strategy.appendField(locator, this, "scoring", buffer, theScoring);
        }
        {
            List<MeasureType> theType;
            // The type list gets the same empty-as-null treatment before it is handed to the
            // strategy.
            theType = ((this.type!= null)&&(!this.type.isEmpty()) ? getType():null);
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            String theRiskAdjustment;
            theRiskAdjustment = getRiskAdjustment();
            strategy.appendField(locator, this, "riskAdjustment", buffer, theRiskAdjustment);
        }
        {
            String theRateAggregation;
            theRateAggregation = getRateAggregation();
            strategy.appendField(locator, this, "rateAggregation", buffer, theRateAggregation);
        }
        {
            Markdown theRationale;
            theRationale = getRationale();
            strategy.appendField(locator, this, "rationale", buffer, theRationale);
        }
        {
            Markdown theClinicalRecommendationStatement;
            theClinicalRecommendationStatement = getClinicalRecommendationStatement();
            strategy.appendField(locator, this, "clinicalRecommendationStatement", buffer, theClinicalRecommendationStatement);
        }
        {
            String theImprovementNotation;
            theImprovementNotation = getImprovementNotation();
            strategy.appendField(locator, this, "improvementNotation", buffer, theImprovementNotation);
        }
        {
            Markdown theDefinition;
            theDefinition = getDefinition();
            strategy.appendField(locator, this, "definition", buffer, theDefinition);
        }
        {
            Markdown theGuidance;
            theGuidance = getGuidance();
            strategy.appendField(locator, this, "guidance", buffer, theGuidance);
        }
        {
            String theSet;
            theSet = getSet();
            strategy.appendField(locator, this, "set", buffer, theSet);
        }
        {
            List<MeasureGroup> theGroup;
            // Group list is rendered only through the strategy's appendField. How list elements
            // are formatted is left to that strategy.
            theGroup = ((this.group!= null)&&(!this.group.isEmpty()) ? getGroup():null);
            strategy.appendField(locator, this, "group", buffer, theGroup);
        }
        {
            List<MeasureSupplementalData> theSupplementalData;
            theSupplementalData = ((this.supplementalData!= null)&&(!this.supplementalData.isEmpty()) ? getSupplementalData():null);
            strategy.appendField(locator, this, "supplementalData", buffer, theSupplementalData);
        }
        // Returns the same builder that was passed in, so append can hand it on and callers can
        // keep writing to it.
        return buffer;
    }

}
