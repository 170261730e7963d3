/*
 * Holds one JAXB-bound record with a large fixed set of optional properties, most grouped into
 * typed families (defaultValue, fixed, pattern, example, minValue, maxValue) that carry one field
 * per data type. Callers fill it through plain setters, through lazily created list getters, or
 * through with-methods that return this for chaining. equals, hashCode and toString first run
 * Element's version for id and extension, then walk this class's fields in declaration order,
 * handing each value to a jaxb2-commons strategy and treating an empty list like a missing one. No
 * code ties fields together, so any number may be set at once.
 */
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
 * <p>Java class for ElementDefinition complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementDefinition", propOrder = {
    "path",
    "representation",
    "name",
    "label",
    "code",
    "slicing",
    "_short",
    "definition",
    "comments",
    "requirements",
    "alias",
    "min",
    "max",
    "base",
    "contentReference",
    "type",
    "defaultValueBoolean",
    "defaultValueInteger",
    "defaultValueDecimal",
    "defaultValueBase64Binary",
    "defaultValueInstant",
    "defaultValueString",
    "defaultValueUri",
    "defaultValueDate",
    "defaultValueDateTime",
    "defaultValueTime",
    "defaultValueCode",
    "defaultValueOid",
    "defaultValueUuid",
    "defaultValueId",
    "defaultValueUnsignedInt",
    "defaultValuePositiveInt",
    "defaultValueMarkdown",
    "defaultValueAnnotation",
    "defaultValueAttachment",
    "defaultValueIdentifier",
    "defaultValueCodeableConcept",
    "defaultValueCoding",
    "defaultValueQuantity",
    "defaultValueRange",
    "defaultValuePeriod",
    "defaultValueRatio",
    "defaultValueReference",
    "defaultValueSampledData",
    "defaultValueSignature",
    "defaultValueHumanName",
    "defaultValueAddress",
    "defaultValueContactPoint",
    "defaultValueTiming",
    "defaultValueMeta",
    "meaningWhenMissing",
    "fixedBoolean",
    "fixedInteger",
    "fixedDecimal",
    "fixedBase64Binary",
    "fixedInstant",
    "fixedString",
    "fixedUri",
    "fixedDate",
    "fixedDateTime",
    "fixedTime",
    "fixedCode",
    "fixedOid",
    "fixedUuid",
    "fixedId",
    "fixedUnsignedInt",
    "fixedPositiveInt",
    "fixedMarkdown",
    "fixedAnnotation",
    "fixedAttachment",
    "fixedIdentifier",
    "fixedCodeableConcept",
    "fixedCoding",
    "fixedQuantity",
    "fixedRange",
    "fixedPeriod",
    "fixedRatio",
    "fixedReference",
    "fixedSampledData",
    "fixedSignature",
    "fixedHumanName",
    "fixedAddress",
    "fixedContactPoint",
    "fixedTiming",
    "fixedMeta",
    "patternBoolean",
    "patternInteger",
    "patternDecimal",
    "patternBase64Binary",
    "patternInstant",
    "patternString",
    "patternUri",
    "patternDate",
    "patternDateTime",
    "patternTime",
    "patternCode",
    "patternOid",
    "patternUuid",
    "patternId",
    "patternUnsignedInt",
    "patternPositiveInt",
    "patternMarkdown",
    "patternAnnotation",
    "patternAttachment",
    "patternIdentifier",
    "patternCodeableConcept",
    "patternCoding",
    "patternQuantity",
    "patternRange",
    "patternPeriod",
    "patternRatio",
    "patternReference",
    "patternSampledData",
    "patternSignature",
    "patternHumanName",
    "patternAddress",
    "patternContactPoint",
    "patternTiming",
    "patternMeta",
    "exampleBoolean",
    "exampleInteger",
    "exampleDecimal",
    "exampleBase64Binary",
    "exampleInstant",
    "exampleString",
    "exampleUri",
    "exampleDate",
    "exampleDateTime",
    "exampleTime",
    "exampleCode",
    "exampleOid",
    "exampleUuid",
    "exampleId",
    "exampleUnsignedInt",
    "examplePositiveInt",
    "exampleMarkdown",
    "exampleAnnotation",
    "exampleAttachment",
    "exampleIdentifier",
    "exampleCodeableConcept",
    "exampleCoding",
    "exampleQuantity",
    "exampleRange",
    "examplePeriod",
    "exampleRatio",
    "exampleReference",
    "exampleSampledData",
    "exampleSignature",
    "exampleHumanName",
    "exampleAddress",
    "exampleContactPoint",
    "exampleTiming",
    "exampleMeta",
    "minValueDate",
    "minValueDateTime",
    "minValueInstant",
    "minValueTime",
    "minValueDecimal",
    "minValueInteger",
    "minValuePositiveInt",
    "minValueUnsignedInt",
    "minValueQuantity",
    "maxValueDate",
    "maxValueDateTime",
    "maxValueInstant",
    "maxValueTime",
    "maxValueDecimal",
    "maxValueInteger",
    "maxValuePositiveInt",
    "maxValueUnsignedInt",
    "maxValueQuantity",
    "maxLength",
    "condition",
    "constraint",
    "mustSupport",
    "isModifier",
    "isSummary",
    "binding",
    "mapping"
})
public class ElementDefinition
    extends Element
    implements Equals, HashCode, ToString
{

    // No constructor exists beyond the implicit one and no setter validates its input, so path may
    // be null like the other properties; equals, hashCode and appendFields then pass that null
    // straight to their strategy. Fields are declared, compared, hashed and printed in the same
    // sequence as the propOrder list, which also fixes their order in the XML, so a field added or
    // moved here has to be placed to match in all four places.
    protected String path;
    // Stays null until getRepresentation or a withRepresentation call touches it. With field-level
    // JAXB access the unmarshaller sets this field itself, so code that reads the field rather
    // than the getter has to expect null, as equals, hashCode and appendFields do.
    protected java.util.List<PropertyRepresentation> representation;
    // No uniqueness check is made against any other definition. Two definitions sharing a name are
    // still unequal unless every compared field, including id and extension from Element, matches
    // too.
    protected String name;
    // Compared, hashed and printed straight after name. Output order follows the blocks in equals,
    // hashCode and appendFields, while XML order follows propOrder; if one is reordered, the
    // others should follow so that both orders stay aligned.
    protected String label;
    // A list of Coding values kept in insertion order by the ArrayList that getCode creates.
    // Duplicates are allowed, and nothing in this class sorts or filters the entries.
    protected java.util.List<Coding> code;
    // One nested object, not a list. equals and hashCode hand it whole to the strategy, so how far
    // into it the comparison reaches is settled by the strategy and by ElementDefinitionSlicing,
    // not by this class.
    protected ElementDefinitionSlicing slicing;
    // The XML element is named short, which is a Java keyword, so the field carries a leading
    // underscore and this annotation restores the XML name. propOrder lists the Java name _short,
    // while the locators in equals, hashCode and appendFields use short.
    @XmlElement(name = "short")
    protected String _short;
    // Typed as Markdown rather than String, as are comments and requirements, so the setters and
    // with-methods for these three take a Markdown object. The text inside is stored and compared
    // as given.
    protected Markdown definition;
    protected Markdown comments;
    protected Markdown requirements;
    // Holds the String entries in the list that getAlias creates lazily. Entries are neither
    // trimmed nor de-duplicated anywhere in this class, so adding the same alias twice leaves two
    // entries.
    protected java.util.List<String> alias;
    // Lower bound stored as an Integer. Null means unset and is distinct from a stored zero, and
    // no code here compares it with max.
    protected Integer min;
    // Upper bound stored as text, unlike min, so it can hold values that are not numbers. Nothing
    // in this class parses it or checks that it is at least min.
    protected String max;
    // A single nested object, compared and hashed as a whole through the strategy and replaced as
    // a whole by setBase.
    protected ElementDefinitionBase base;
    // Typed as Uri and stored as given, with no resolution or format check here.
    protected Uri contentReference;
    // A list of ElementDefinitionType entries. The field name type is a legal Java identifier and
    // appears under that same name in locators and toString output.
    protected java.util.List<ElementDefinitionType> type;
    // First of 34 defaultValue fields, one per data type, running from defaultValueBoolean down to
    // defaultValueMeta. No code here keeps them mutually exclusive: several may be set at once,
    // and each then takes part in equals, hashCode and toString on its own.
    protected Boolean defaultValueBoolean;
    protected Integer defaultValueInteger;
    protected Decimal defaultValueDecimal;
    protected Base64Binary defaultValueBase64Binary;
    protected Instant defaultValueInstant;
    protected String defaultValueString;
    protected Uri defaultValueUri;
    protected Date defaultValueDate;
    protected DateTime defaultValueDateTime;
    protected Time defaultValueTime;
    protected Code defaultValueCode;
    protected Oid defaultValueOid;
    protected Uuid defaultValueUuid;
    protected Id defaultValueId;
    protected UnsignedInt defaultValueUnsignedInt;
    protected PositiveInt defaultValuePositiveInt;
    protected Markdown defaultValueMarkdown;
    protected Annotation defaultValueAnnotation;
    protected Attachment defaultValueAttachment;
    protected Identifier defaultValueIdentifier;
    protected CodeableConcept defaultValueCodeableConcept;
    protected Coding defaultValueCoding;
    protected Quantity defaultValueQuantity;
    protected Range defaultValueRange;
    protected Period defaultValuePeriod;
    protected Ratio defaultValueRatio;
    protected Reference defaultValueReference;
    protected SampledData defaultValueSampledData;
    protected Signature defaultValueSignature;
    protected HumanName defaultValueHumanName;
    protected Address defaultValueAddress;
    protected ContactPoint defaultValueContactPoint;
    protected Timing defaultValueTiming;
    // Last of the defaultValue family. Adding a type to any family means a new field, a propOrder
    // entry, a getter, a setter and a with-method, plus a block in each of equals, hashCode and
    // appendFields; missing one of those blocks makes equality, hashing or printing ignore the new
    // field.
    protected Meta defaultValueMeta;
    // Sits between the defaultValue and fixed families, matching its place in propOrder. It is a
    // single Markdown value, not a family member, and setting it does not touch any defaultValue
    // field.
    protected Markdown meaningWhenMissing;
    // Opens the fixed family: the same 34 data types in the same order as the defaultValue family.
    // A fixed value and a defaultValue of the same type are separate fields and do not affect each
    // other.
    protected Boolean fixedBoolean;
    protected Integer fixedInteger;
    protected Decimal fixedDecimal;
    protected Base64Binary fixedBase64Binary;
    protected Instant fixedInstant;
    protected String fixedString;
    protected Uri fixedUri;
    protected Date fixedDate;
    protected DateTime fixedDateTime;
    protected Time fixedTime;
    protected Code fixedCode;
    protected Oid fixedOid;
    protected Uuid fixedUuid;
    protected Id fixedId;
    protected UnsignedInt fixedUnsignedInt;
    protected PositiveInt fixedPositiveInt;
    protected Markdown fixedMarkdown;
    protected Annotation fixedAnnotation;
    protected Attachment fixedAttachment;
    protected Identifier fixedIdentifier;
    protected CodeableConcept fixedCodeableConcept;
    protected Coding fixedCoding;
    protected Quantity fixedQuantity;
    protected Range fixedRange;
    protected Period fixedPeriod;
    protected Ratio fixedRatio;
    protected Reference fixedReference;
    protected SampledData fixedSampledData;
    protected Signature fixedSignature;
    protected HumanName fixedHumanName;
    protected Address fixedAddress;
    protected ContactPoint fixedContactPoint;
    protected Timing fixedTiming;
    // Last fixed field; the pattern family that follows repeats the same type sequence.
    protected Meta fixedMeta;
    // Opens the pattern family, again 34 fields in the defaultValue order. Setting a pattern value
    // neither clears nor checks the fixed value of the same type, so both may be present together.
    protected Boolean patternBoolean;
    protected Integer patternInteger;
    protected Decimal patternDecimal;
    protected Base64Binary patternBase64Binary;
    protected Instant patternInstant;
    protected String patternString;
    protected Uri patternUri;
    protected Date patternDate;
    protected DateTime patternDateTime;
    protected Time patternTime;
    protected Code patternCode;
    protected Oid patternOid;
    protected Uuid patternUuid;
    protected Id patternId;
    protected UnsignedInt patternUnsignedInt;
    protected PositiveInt patternPositiveInt;
    protected Markdown patternMarkdown;
    protected Annotation patternAnnotation;
    protected Attachment patternAttachment;
    protected Identifier patternIdentifier;
    protected CodeableConcept patternCodeableConcept;
    protected Coding patternCoding;
    protected Quantity patternQuantity;
    protected Range patternRange;
    protected Period patternPeriod;
    protected Ratio patternRatio;
    protected Reference patternReference;
    protected SampledData patternSampledData;
    protected Signature patternSignature;
    protected HumanName patternHumanName;
    protected Address patternAddress;
    protected ContactPoint patternContactPoint;
    protected Timing patternTiming;
    protected Meta patternMeta;
    // Opens the example family, a fourth copy of the same 34-type sequence. These are single
    // values, not lists, so one example per data type fits here; a second set call replaces the
    // first.
    protected Boolean exampleBoolean;
    protected Integer exampleInteger;
    protected Decimal exampleDecimal;
    protected Base64Binary exampleBase64Binary;
    protected Instant exampleInstant;
    protected String exampleString;
    protected Uri exampleUri;
    protected Date exampleDate;
    protected DateTime exampleDateTime;
    protected Time exampleTime;
    protected Code exampleCode;
    protected Oid exampleOid;
    protected Uuid exampleUuid;
    protected Id exampleId;
    protected UnsignedInt exampleUnsignedInt;
    protected PositiveInt examplePositiveInt;
    protected Markdown exampleMarkdown;
    protected Annotation exampleAnnotation;
    protected Attachment exampleAttachment;
    protected Identifier exampleIdentifier;
    protected CodeableConcept exampleCodeableConcept;
    protected Coding exampleCoding;
    protected Quantity exampleQuantity;
    protected Range exampleRange;
    protected Period examplePeriod;
    protected Ratio exampleRatio;
    protected Reference exampleReference;
    protected SampledData exampleSampledData;
    protected Signature exampleSignature;
    protected HumanName exampleHumanName;
    protected Address exampleAddress;
    protected ContactPoint exampleContactPoint;
    protected Timing exampleTiming;
    // Last example field. The bound families that follow cover only nine types instead of 34.
    protected Meta exampleMeta;
    // Opens the nine minValue fields: Date, DateTime, Instant, Time, Decimal, Integer,
    // PositiveInt, UnsignedInt and Quantity. Their order follows propOrder and differs from the
    // order used by the 34-type families.
    protected Date minValueDate;
    protected DateTime minValueDateTime;
    protected Instant minValueInstant;
    protected Time minValueTime;
    protected Decimal minValueDecimal;
    protected Integer minValueInteger;
    protected PositiveInt minValuePositiveInt;
    protected UnsignedInt minValueUnsignedInt;
    // A Quantity field also accepts a Duration, since Duration extends Quantity; the stored object
    // keeps its runtime type.
    protected Quantity minValueQuantity;
    // Opens the nine maxValue fields, in the same type order as minValue. No code pairs a minValue
    // with its maxValue, so a lower bound above the upper one is stored as given.
    protected Date maxValueDate;
    protected DateTime maxValueDateTime;
    protected Instant maxValueInstant;
    protected Time maxValueTime;
    protected Decimal maxValueDecimal;
    protected Integer maxValueInteger;
    protected PositiveInt maxValuePositiveInt;
    protected UnsignedInt maxValueUnsignedInt;
    // Last bound field; like its minValue counterpart it can hold a Duration.
    protected Quantity maxValueQuantity;
    // Stored as an Integer with no range check; null means no length limit has been stored.
    protected Integer maxLength;
    // A list of Id values, created lazily by getCondition and compared as a list through the
    // strategy.
    protected java.util.List<Id> condition;
    // A list of ElementDefinitionConstraint objects, created lazily by getConstraint. There is no
    // setter, so the whole list can only be replaced by clearing it and adding again.
    protected java.util.List<ElementDefinitionConstraint> constraint;
    // Boolean-typed flag where null marks unset. The strategy receives null and a stored value as
    // different inputs, so an unset flag and an explicitly stored one are not merged when
    // comparing.
    protected Boolean mustSupport;
    // Nullable like mustSupport. The is prefix belongs to the property name, which is why the
    // accessors are getIsModifier and setIsModifier.
    protected Boolean isModifier;
    protected Boolean isSummary;
    // A single nested binding object, replaced wholesale by setBinding or withBinding.
    protected ElementDefinitionBinding binding;
    // Last field, and therefore the last property compared, hashed and printed.
    protected java.util.List<ElementDefinitionMapping> mapping;

    // Returns the stored reference itself; no copy is made, so changes made through a mutable path
    // object show up in this definition and in its hash.
    public String getPath() {
        return path;
    }

    // Overwrites any previous value; passing null clears the path.
    public void setPath(String value) {
        this.path = value;
    }

    // Creates the ArrayList on the first call, so even a read-only call leaves an empty list
    // behind. The live list is returned, and there is no setter for list properties, so adding,
    // removing or clearing entries through this result is the way to change them.
    public java.util.List<PropertyRepresentation> getRepresentation() {
        if (representation == null) {
            representation = new ArrayList<PropertyRepresentation>();
        }
        return this.representation;
    }

    // Returns null when no name was set; nothing supplies a default value.
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    // Same lazy pattern as getRepresentation. A call made only to test isEmpty leaves an empty
    // list in place, which is harmless for equality because empty and missing lists compare alike.
    public java.util.List<Coding> getCode() {
        if (code == null) {
            code = new ArrayList<Coding>();
        }
        return this.code;
    }

    // Returns the held object, so edits made through this reference change the definition's state,
    // and therefore its hash, in place.
    public ElementDefinitionSlicing getSlicing() {
        return slicing;
    }

    public void setSlicing(ElementDefinitionSlicing value) {
        this.slicing = value;
    }

    // The accessor pair drops the underscore: getShort and setShort read and write the _short
    // field.
    public String getShort() {
        return _short;
    }

    public void setShort(String value) {
        this._short = value;
    }

    // Returns the Markdown object itself. Two definitions whose texts read the same but sit in
    // distinct Markdown objects match only if the strategy judges those objects equal.
    public Markdown getDefinition() {
        return definition;
    }

    public void setDefinition(Markdown value) {
        this.definition = value;
    }

    public Markdown getComments() {
        return comments;
    }

    public void setComments(Markdown value) {
        this.comments = value;
    }

    public Markdown getRequirements() {
        return requirements;
    }

    public void setRequirements(Markdown value) {
        this.requirements = value;
    }

    // Lazily created like the other lists. The result is live and keeps insertion order, and the
    // same alias may appear more than once.
    public java.util.List<String> getAlias() {
        if (alias == null) {
            alias = new ArrayList<String>();
        }
        return this.alias;
    }

    // May return null when no lower bound was set, so callers must check for null before treating
    // it as a number.
    public Integer getMin() {
        return min;
    }

    // No range or ordering check is made against max or anything else; a negative value is stored
    // as given.
    public void setMin(Integer value) {
        this.min = value;
    }

    // Returns the upper bound as text; any interpretation of it happens outside this class.
    public String getMax() {
        return max;
    }

    // Stored without parsing, so values that are not numbers are accepted.
    public void setMax(String value) {
        this.max = value;
    }

    public ElementDefinitionBase getBase() {
        return base;
    }

    public void setBase(ElementDefinitionBase value) {
        this.base = value;
    }

    public Uri getContentReference() {
        return contentReference;
    }

    public void setContentReference(Uri value) {
        this.contentReference = value;
    }

    // Lazily created, live list; withType stores its arguments by adding to this same list.
    public java.util.List<ElementDefinitionType> getType() {
        if (type == null) {
            type = new ArrayList<ElementDefinitionType>();
        }
        return this.type;
    }

    // Returns null unless this member of the defaultValue family was set; no other member is
    // consulted.
    public Boolean getDefaultValueBoolean() {
        return defaultValueBoolean;
    }

    // Sets only this member. Example: setDefaultValueBoolean(b) followed by
    // setDefaultValueInteger(i) leaves both set, and both then appear in toString and take part in
    // equality; pass null here to keep a single default.
    public void setDefaultValueBoolean(Boolean value) {
        this.defaultValueBoolean = value;
    }

    // Returns null when unset. The Integer-typed members of defaultValue, fixed, pattern, example,
    // minValue and maxValue are six separate fields, and none reads another.
    public Integer getDefaultValueInteger() {
        return defaultValueInteger;
    }

    public void setDefaultValueInteger(Integer value) {
        this.defaultValueInteger = value;
    }

    public Decimal getDefaultValueDecimal() {
        return defaultValueDecimal;
    }

    public void setDefaultValueDecimal(Decimal value) {
        this.defaultValueDecimal = value;
    }

    public Base64Binary getDefaultValueBase64Binary() {
        return defaultValueBase64Binary;
    }

    public void setDefaultValueBase64Binary(Base64Binary value) {
        this.defaultValueBase64Binary = value;
    }

    public Instant getDefaultValueInstant() {
        return defaultValueInstant;
    }

    public void setDefaultValueInstant(Instant value) {
        this.defaultValueInstant = value;
    }

    public String getDefaultValueString() {
        return defaultValueString;
    }

    // Stores the reference passed in, so a later change to that object is visible through this
    // definition.
    public void setDefaultValueString(String value) {
        this.defaultValueString = value;
    }

    public Uri getDefaultValueUri() {
        return defaultValueUri;
    }

    public void setDefaultValueUri(Uri value) {
        this.defaultValueUri = value;
    }

    public Date getDefaultValueDate() {
        return defaultValueDate;
    }

    public void setDefaultValueDate(Date value) {
        this.defaultValueDate = value;
    }

    public DateTime getDefaultValueDateTime() {
        return defaultValueDateTime;
    }

    public void setDefaultValueDateTime(DateTime value) {
        this.defaultValueDateTime = value;
    }

    public Time getDefaultValueTime() {
        return defaultValueTime;
    }

    public void setDefaultValueTime(Time value) {
        this.defaultValueTime = value;
    }

    public Code getDefaultValueCode() {
        return defaultValueCode;
    }

    public void setDefaultValueCode(Code value) {
        this.defaultValueCode = value;
    }

    public Oid getDefaultValueOid() {
        return defaultValueOid;
    }

    public void setDefaultValueOid(Oid value) {
        this.defaultValueOid = value;
    }

    public Uuid getDefaultValueUuid() {
        return defaultValueUuid;
    }

    public void setDefaultValueUuid(Uuid value) {
        this.defaultValueUuid = value;
    }

    public Id getDefaultValueId() {
        return defaultValueId;
    }

    public void setDefaultValueId(Id value) {
        this.defaultValueId = value;
    }

    public UnsignedInt getDefaultValueUnsignedInt() {
        return defaultValueUnsignedInt;
    }

    public void setDefaultValueUnsignedInt(UnsignedInt value) {
        this.defaultValueUnsignedInt = value;
    }

    public PositiveInt getDefaultValuePositiveInt() {
        return defaultValuePositiveInt;
    }

    public void setDefaultValuePositiveInt(PositiveInt value) {
        this.defaultValuePositiveInt = value;
    }

    public Markdown getDefaultValueMarkdown() {
        return defaultValueMarkdown;
    }

    public void setDefaultValueMarkdown(Markdown value) {
        this.defaultValueMarkdown = value;
    }

    public Annotation getDefaultValueAnnotation() {
        return defaultValueAnnotation;
    }

    public void setDefaultValueAnnotation(Annotation value) {
        this.defaultValueAnnotation = value;
    }

    public Attachment getDefaultValueAttachment() {
        return defaultValueAttachment;
    }

    public void setDefaultValueAttachment(Attachment value) {
        this.defaultValueAttachment = value;
    }

    public Identifier getDefaultValueIdentifier() {
        return defaultValueIdentifier;
    }

    public void setDefaultValueIdentifier(Identifier value) {
        this.defaultValueIdentifier = value;
    }

    public CodeableConcept getDefaultValueCodeableConcept() {
        return defaultValueCodeableConcept;
    }

    public void setDefaultValueCodeableConcept(CodeableConcept value) {
        this.defaultValueCodeableConcept = value;
    }

    public Coding getDefaultValueCoding() {
        return defaultValueCoding;
    }

    public void setDefaultValueCoding(Coding value) {
        this.defaultValueCoding = value;
    }

    public Quantity getDefaultValueQuantity() {
        return defaultValueQuantity;
    }

    public void setDefaultValueQuantity(Quantity value) {
        this.defaultValueQuantity = value;
    }

    public Range getDefaultValueRange() {
        return defaultValueRange;
    }

    public void setDefaultValueRange(Range value) {
        this.defaultValueRange = value;
    }

    public Period getDefaultValuePeriod() {
        return defaultValuePeriod;
    }

    public void setDefaultValuePeriod(Period value) {
        this.defaultValuePeriod = value;
    }

    public Ratio getDefaultValueRatio() {
        return defaultValueRatio;
    }

    public void setDefaultValueRatio(Ratio value) {
        this.defaultValueRatio = value;
    }

    public Reference getDefaultValueReference() {
        return defaultValueReference;
    }

    public void setDefaultValueReference(Reference value) {
        this.defaultValueReference = value;
    }

    public SampledData getDefaultValueSampledData() {
        return defaultValueSampledData;
    }

    public void setDefaultValueSampledData(SampledData value) {
        this.defaultValueSampledData = value;
    }

    public Signature getDefaultValueSignature() {
        return defaultValueSignature;
    }

    public void setDefaultValueSignature(Signature value) {
        this.defaultValueSignature = value;
    }

    public HumanName getDefaultValueHumanName() {
        return defaultValueHumanName;
    }

    public void setDefaultValueHumanName(HumanName value) {
        this.defaultValueHumanName = value;
    }

    public Address getDefaultValueAddress() {
        return defaultValueAddress;
    }

    public void setDefaultValueAddress(Address value) {
        this.defaultValueAddress = value;
    }

    public ContactPoint getDefaultValueContactPoint() {
        return defaultValueContactPoint;
    }

    public void setDefaultValueContactPoint(ContactPoint value) {
        this.defaultValueContactPoint = value;
    }

    public Timing getDefaultValueTiming() {
        return defaultValueTiming;
    }

    public void setDefaultValueTiming(Timing value) {
        this.defaultValueTiming = value;
    }

    public Meta getDefaultValueMeta() {
        return defaultValueMeta;
    }

    // Last defaultValue setter; like the others it overwrites only its own field.
    public void setDefaultValueMeta(Meta value) {
        this.defaultValueMeta = value;
    }

    // Returns the Markdown value that is stored apart from the defaultValue fields; setting one
    // does not set the other.
    public Markdown getMeaningWhenMissing() {
        return meaningWhenMissing;
    }

    public void setMeaningWhenMissing(Markdown value) {
        this.meaningWhenMissing = value;
    }

    // Reads only fixedBoolean; the Boolean-typed defaultValue, pattern and example fields are
    // separate storage.
    public Boolean getFixedBoolean() {
        return fixedBoolean;
    }

    // Overwrites only this field, so a fixed and a pattern value of the same type may both be set
    // at once.
    public void setFixedBoolean(Boolean value) {
        this.fixedBoolean = value;
    }

    public Integer getFixedInteger() {
        return fixedInteger;
    }

    public void setFixedInteger(Integer value) {
        this.fixedInteger = value;
    }

    public Decimal getFixedDecimal() {
        return fixedDecimal;
    }

    public void setFixedDecimal(Decimal value) {
        this.fixedDecimal = value;
    }

    public Base64Binary getFixedBase64Binary() {
        return fixedBase64Binary;
    }

    public void setFixedBase64Binary(Base64Binary value) {
        this.fixedBase64Binary = value;
    }

    public Instant getFixedInstant() {
        return fixedInstant;
    }

    public void setFixedInstant(Instant value) {
        this.fixedInstant = value;
    }

    public String getFixedString() {
        return fixedString;
    }

    public void setFixedString(String value) {
        this.fixedString = value;
    }

    public Uri getFixedUri() {
        return fixedUri;
    }

    public void setFixedUri(Uri value) {
        this.fixedUri = value;
    }

    public Date getFixedDate() {
        return fixedDate;
    }

    public void setFixedDate(Date value) {
        this.fixedDate = value;
    }

    public DateTime getFixedDateTime() {
        return fixedDateTime;
    }

    public void setFixedDateTime(DateTime value) {
        this.fixedDateTime = value;
    }

    public Time getFixedTime() {
        return fixedTime;
    }

    public void setFixedTime(Time value) {
        this.fixedTime = value;
    }

    public Code getFixedCode() {
        return fixedCode;
    }

    public void setFixedCode(Code value) {
        this.fixedCode = value;
    }

    public Oid getFixedOid() {
        return fixedOid;
    }

    public void setFixedOid(Oid value) {
        this.fixedOid = value;
    }

    public Uuid getFixedUuid() {
        return fixedUuid;
    }

    public void setFixedUuid(Uuid value) {
        this.fixedUuid = value;
    }

    public Id getFixedId() {
        return fixedId;
    }

    public void setFixedId(Id value) {
        this.fixedId = value;
    }

    public UnsignedInt getFixedUnsignedInt() {
        return fixedUnsignedInt;
    }

    public void setFixedUnsignedInt(UnsignedInt value) {
        this.fixedUnsignedInt = value;
    }

    public PositiveInt getFixedPositiveInt() {
        return fixedPositiveInt;
    }

    public void setFixedPositiveInt(PositiveInt value) {
        this.fixedPositiveInt = value;
    }

    public Markdown getFixedMarkdown() {
        return fixedMarkdown;
    }

    public void setFixedMarkdown(Markdown value) {
        this.fixedMarkdown = value;
    }

    public Annotation getFixedAnnotation() {
        return fixedAnnotation;
    }

    public void setFixedAnnotation(Annotation value) {
        this.fixedAnnotation = value;
    }

    public Attachment getFixedAttachment() {
        return fixedAttachment;
    }

    public void setFixedAttachment(Attachment value) {
        this.fixedAttachment = value;
    }

    public Identifier getFixedIdentifier() {
        return fixedIdentifier;
    }

    public void setFixedIdentifier(Identifier value) {
        this.fixedIdentifier = value;
    }

    public CodeableConcept getFixedCodeableConcept() {
        return fixedCodeableConcept;
    }

    public void setFixedCodeableConcept(CodeableConcept value) {
        this.fixedCodeableConcept = value;
    }

    public Coding getFixedCoding() {
        return fixedCoding;
    }

    public void setFixedCoding(Coding value) {
        this.fixedCoding = value;
    }

    public Quantity getFixedQuantity() {
        return fixedQuantity;
    }

    public void setFixedQuantity(Quantity value) {
        this.fixedQuantity = value;
    }

    public Range getFixedRange() {
        return fixedRange;
    }

    public void setFixedRange(Range value) {
        this.fixedRange = value;
    }

    public Period getFixedPeriod() {
        return fixedPeriod;
    }

    public void setFixedPeriod(Period value) {
        this.fixedPeriod = value;
    }

    public Ratio getFixedRatio() {
        return fixedRatio;
    }

    public void setFixedRatio(Ratio value) {
        this.fixedRatio = value;
    }

    public Reference getFixedReference() {
        return fixedReference;
    }

    public void setFixedReference(Reference value) {
        this.fixedReference = value;
    }

    public SampledData getFixedSampledData() {
        return fixedSampledData;
    }

    public void setFixedSampledData(SampledData value) {
        this.fixedSampledData = value;
    }

    public Signature getFixedSignature() {
        return fixedSignature;
    }

    public void setFixedSignature(Signature value) {
        this.fixedSignature = value;
    }

    public HumanName getFixedHumanName() {
        return fixedHumanName;
    }

    public void setFixedHumanName(HumanName value) {
        this.fixedHumanName = value;
    }

    public Address getFixedAddress() {
        return fixedAddress;
    }

    public void setFixedAddress(Address value) {
        this.fixedAddress = value;
    }

    public ContactPoint getFixedContactPoint() {
        return fixedContactPoint;
    }

    public void setFixedContactPoint(ContactPoint value) {
        this.fixedContactPoint = value;
    }

    public Timing getFixedTiming() {
        return fixedTiming;
    }

    public void setFixedTiming(Timing value) {
        this.fixedTiming = value;
    }

    public Meta getFixedMeta() {
        return fixedMeta;
    }

    // Last fixed setter; null clears it.
    public void setFixedMeta(Meta value) {
        this.fixedMeta = value;
    }

    // Null unless set; nothing falls back to the fixed or defaultValue field of the same type.
    public Boolean getPatternBoolean() {
        return patternBoolean;
    }

    public void setPatternBoolean(Boolean value) {
        this.patternBoolean = value;
    }

    public Integer getPatternInteger() {
        return patternInteger;
    }

    public void setPatternInteger(Integer value) {
        this.patternInteger = value;
    }

    public Decimal getPatternDecimal() {
        return patternDecimal;
    }

    public void setPatternDecimal(Decimal value) {
        this.patternDecimal = value;
    }

    public Base64Binary getPatternBase64Binary() {
        return patternBase64Binary;
    }

    public void setPatternBase64Binary(Base64Binary value) {
        this.patternBase64Binary = value;
    }

    public Instant getPatternInstant() {
        return patternInstant;
    }

    public void setPatternInstant(Instant value) {
        this.patternInstant = value;
    }

    public String getPatternString() {
        return patternString;
    }

    public void setPatternString(String value) {
        this.patternString = value;
    }

    public Uri getPatternUri() {
        return patternUri;
    }

    public void setPatternUri(Uri value) {
        this.patternUri = value;
    }

    public Date getPatternDate() {
        return patternDate;
    }

    public void setPatternDate(Date value) {
        this.patternDate = value;
    }

    public DateTime getPatternDateTime() {
        return patternDateTime;
    }

    public void setPatternDateTime(DateTime value) {
        this.patternDateTime = value;
    }

    public Time getPatternTime() {
        return patternTime;
    }

    public void setPatternTime(Time value) {
        this.patternTime = value;
    }

    public Code getPatternCode() {
        return patternCode;
    }

    public void setPatternCode(Code value) {
        this.patternCode = value;
    }

    public Oid getPatternOid() {
        return patternOid;
    }

    public void setPatternOid(Oid value) {
        this.patternOid = value;
    }

    public Uuid getPatternUuid() {
        return patternUuid;
    }

    public void setPatternUuid(Uuid value) {
        this.patternUuid = value;
    }

    public Id getPatternId() {
        return patternId;
    }

    public void setPatternId(Id value) {
        this.patternId = value;
    }

    public UnsignedInt getPatternUnsignedInt() {
        return patternUnsignedInt;
    }

    public void setPatternUnsignedInt(UnsignedInt value) {
        this.patternUnsignedInt = value;
    }

    public PositiveInt getPatternPositiveInt() {
        return patternPositiveInt;
    }

    public void setPatternPositiveInt(PositiveInt value) {
        this.patternPositiveInt = value;
    }

    public Markdown getPatternMarkdown() {
        return patternMarkdown;
    }

    public void setPatternMarkdown(Markdown value) {
        this.patternMarkdown = value;
    }

    public Annotation getPatternAnnotation() {
        return patternAnnotation;
    }

    public void setPatternAnnotation(Annotation value) {
        this.patternAnnotation = value;
    }

    public Attachment getPatternAttachment() {
        return patternAttachment;
    }

    public void setPatternAttachment(Attachment value) {
        this.patternAttachment = value;
    }

    public Identifier getPatternIdentifier() {
        return patternIdentifier;
    }

    public void setPatternIdentifier(Identifier value) {
        this.patternIdentifier = value;
    }

    public CodeableConcept getPatternCodeableConcept() {
        return patternCodeableConcept;
    }

    public void setPatternCodeableConcept(CodeableConcept value) {
        this.patternCodeableConcept = value;
    }

    public Coding getPatternCoding() {
        return patternCoding;
    }

    public void setPatternCoding(Coding value) {
        this.patternCoding = value;
    }

    public Quantity getPatternQuantity() {
        return patternQuantity;
    }

    public void setPatternQuantity(Quantity value) {
        this.patternQuantity = value;
    }

    public Range getPatternRange() {
        return patternRange;
    }

    public void setPatternRange(Range value) {
        this.patternRange = value;
    }

    public Period getPatternPeriod() {
        return patternPeriod;
    }

    public void setPatternPeriod(Period value) {
        this.patternPeriod = value;
    }

    public Ratio getPatternRatio() {
        return patternRatio;
    }

    public void setPatternRatio(Ratio value) {
        this.patternRatio = value;
    }

    public Reference getPatternReference() {
        return patternReference;
    }

    public void setPatternReference(Reference value) {
        this.patternReference = value;
    }

    public SampledData getPatternSampledData() {
        return patternSampledData;
    }

    public void setPatternSampledData(SampledData value) {
        this.patternSampledData = value;
    }

    public Signature getPatternSignature() {
        return patternSignature;
    }

    public void setPatternSignature(Signature value) {
        this.patternSignature = value;
    }

    public HumanName getPatternHumanName() {
        return patternHumanName;
    }

    public void setPatternHumanName(HumanName value) {
        this.patternHumanName = value;
    }

    public Address getPatternAddress() {
        return patternAddress;
    }

    public void setPatternAddress(Address value) {
        this.patternAddress = value;
    }

    public ContactPoint getPatternContactPoint() {
        return patternContactPoint;
    }

    public void setPatternContactPoint(ContactPoint value) {
        this.patternContactPoint = value;
    }

    public Timing getPatternTiming() {
        return patternTiming;
    }

    public void setPatternTiming(Timing value) {
        this.patternTiming = value;
    }

    public Meta getPatternMeta() {
        return patternMeta;
    }

    // Last pattern setter. The example accessors that follow repeat the same get-and-set pairs for
    // a fourth family.
    public void setPatternMeta(Meta value) {
        this.patternMeta = value;
    }

    // Returns the single stored example of this type, or null; this class has no list form for
    // examples.
    public Boolean getExampleBoolean() {
        return exampleBoolean;
    }

    public void setExampleBoolean(Boolean value) {
        this.exampleBoolean = value;
    }

    public Integer getExampleInteger() {
        return exampleInteger;
    }

    public void setExampleInteger(Integer value) {
        this.exampleInteger = value;
    }

    public Decimal getExampleDecimal() {
        return exampleDecimal;
    }

    public void setExampleDecimal(Decimal value) {
        this.exampleDecimal = value;
    }

    public Base64Binary getExampleBase64Binary() {
        return exampleBase64Binary;
    }

    public void setExampleBase64Binary(Base64Binary value) {
        this.exampleBase64Binary = value;
    }

    public Instant getExampleInstant() {
        return exampleInstant;
    }

    public void setExampleInstant(Instant value) {
        this.exampleInstant = value;
    }

    public String getExampleString() {
        return exampleString;
    }

    public void setExampleString(String value) {
        this.exampleString = value;
    }

    public Uri getExampleUri() {
        return exampleUri;
    }

    public void setExampleUri(Uri value) {
        this.exampleUri = value;
    }

    public Date getExampleDate() {
        return exampleDate;
    }

    public void setExampleDate(Date value) {
        this.exampleDate = value;
    }

    public DateTime getExampleDateTime() {
        return exampleDateTime;
    }

    public void setExampleDateTime(DateTime value) {
        this.exampleDateTime = value;
    }

    public Time getExampleTime() {
        return exampleTime;
    }

    public void setExampleTime(Time value) {
        this.exampleTime = value;
    }

    public Code getExampleCode() {
        return exampleCode;
    }

    public void setExampleCode(Code value) {
        this.exampleCode = value;
    }

    public Oid getExampleOid() {
        return exampleOid;
    }

    public void setExampleOid(Oid value) {
        this.exampleOid = value;
    }

    public Uuid getExampleUuid() {
        return exampleUuid;
    }

    public void setExampleUuid(Uuid value) {
        this.exampleUuid = value;
    }

    public Id getExampleId() {
        return exampleId;
    }

    public void setExampleId(Id value) {
        this.exampleId = value;
    }

    public UnsignedInt getExampleUnsignedInt() {
        return exampleUnsignedInt;
    }

    public void setExampleUnsignedInt(UnsignedInt value) {
        this.exampleUnsignedInt = value;
    }

    public PositiveInt getExamplePositiveInt() {
        return examplePositiveInt;
    }

    public void setExamplePositiveInt(PositiveInt value) {
        this.examplePositiveInt = value;
    }

    public Markdown getExampleMarkdown() {
        return exampleMarkdown;
    }

    public void setExampleMarkdown(Markdown value) {
        this.exampleMarkdown = value;
    }

    public Annotation getExampleAnnotation() {
        return exampleAnnotation;
    }

    public void setExampleAnnotation(Annotation value) {
        this.exampleAnnotation = value;
    }

    public Attachment getExampleAttachment() {
        return exampleAttachment;
    }

    public void setExampleAttachment(Attachment value) {
        this.exampleAttachment = value;
    }

    public Identifier getExampleIdentifier() {
        return exampleIdentifier;
    }

    public void setExampleIdentifier(Identifier value) {
        this.exampleIdentifier = value;
    }

    public CodeableConcept getExampleCodeableConcept() {
        return exampleCodeableConcept;
    }

    public void setExampleCodeableConcept(CodeableConcept value) {
        this.exampleCodeableConcept = value;
    }

    public Coding getExampleCoding() {
        return exampleCoding;
    }

    public void setExampleCoding(Coding value) {
        this.exampleCoding = value;
    }

    public Quantity getExampleQuantity() {
        return exampleQuantity;
    }

    public void setExampleQuantity(Quantity value) {
        this.exampleQuantity = value;
    }

    public Range getExampleRange() {
        return exampleRange;
    }

    public void setExampleRange(Range value) {
        this.exampleRange = value;
    }

    public Period getExamplePeriod() {
        return examplePeriod;
    }

    public void setExamplePeriod(Period value) {
        this.examplePeriod = value;
    }

    public Ratio getExampleRatio() {
        return exampleRatio;
    }

    public void setExampleRatio(Ratio value) {
        this.exampleRatio = value;
    }

    public Reference getExampleReference() {
        return exampleReference;
    }

    public void setExampleReference(Reference value) {
        this.exampleReference = value;
    }

    public SampledData getExampleSampledData() {
        return exampleSampledData;
    }

    public void setExampleSampledData(SampledData value) {
        this.exampleSampledData = value;
    }

    public Signature getExampleSignature() {
        return exampleSignature;
    }

    public void setExampleSignature(Signature value) {
        this.exampleSignature = value;
    }

    public HumanName getExampleHumanName() {
        return exampleHumanName;
    }

    public void setExampleHumanName(HumanName value) {
        this.exampleHumanName = value;
    }

    public Address getExampleAddress() {
        return exampleAddress;
    }

    public void setExampleAddress(Address value) {
        this.exampleAddress = value;
    }

    public ContactPoint getExampleContactPoint() {
        return exampleContactPoint;
    }

    public void setExampleContactPoint(ContactPoint value) {
        this.exampleContactPoint = value;
    }

    public Timing getExampleTiming() {
        return exampleTiming;
    }

    public void setExampleTiming(Timing value) {
        this.exampleTiming = value;
    }

    public Meta getExampleMeta() {
        return exampleMeta;
    }

    public void setExampleMeta(Meta value) {
        this.exampleMeta = value;
    }

    // Returns the lower date bound or null. The DateTime and Instant bounds are separate fields
    // and are not consulted.
    public Date getMinValueDate() {
        return minValueDate;
    }

    // Stores the bound without comparing it to maxValueDate.
    public void setMinValueDate(Date value) {
        this.minValueDate = value;
    }

    public DateTime getMinValueDateTime() {
        return minValueDateTime;
    }

    public void setMinValueDateTime(DateTime value) {
        this.minValueDateTime = value;
    }

    public Instant getMinValueInstant() {
        return minValueInstant;
    }

    public void setMinValueInstant(Instant value) {
        this.minValueInstant = value;
    }

    public Time getMinValueTime() {
        return minValueTime;
    }

    public void setMinValueTime(Time value) {
        this.minValueTime = value;
    }

    public Decimal getMinValueDecimal() {
        return minValueDecimal;
    }

    public void setMinValueDecimal(Decimal value) {
        this.minValueDecimal = value;
    }

    public Integer getMinValueInteger() {
        return minValueInteger;
    }

    public void setMinValueInteger(Integer value) {
        this.minValueInteger = value;
    }

    public PositiveInt getMinValuePositiveInt() {
        return minValuePositiveInt;
    }

    public void setMinValuePositiveInt(PositiveInt value) {
        this.minValuePositiveInt = value;
    }

    public UnsignedInt getMinValueUnsignedInt() {
        return minValueUnsignedInt;
    }

    public void setMinValueUnsignedInt(UnsignedInt value) {
        this.minValueUnsignedInt = value;
    }

    // Returns whatever Quantity was stored, which may be a Duration instance since Duration
    // extends Quantity.
    public Quantity getMinValueQuantity() {
        return minValueQuantity;
    }

    // Accepts any Quantity, including a Duration; the stored object keeps its runtime type.
    public void setMinValueQuantity(Quantity value) {
        this.minValueQuantity = value;
    }

    // Returns the upper date bound or null, with no check against minValueDate.
    public Date getMaxValueDate() {
        return maxValueDate;
    }

    public void setMaxValueDate(Date value) {
        this.maxValueDate = value;
    }

    public DateTime getMaxValueDateTime() {
        return maxValueDateTime;
    }

    public void setMaxValueDateTime(DateTime value) {
        this.maxValueDateTime = value;
    }

    public Instant getMaxValueInstant() {
        return maxValueInstant;
    }

    public void setMaxValueInstant(Instant value) {
        this.maxValueInstant = value;
    }

    public Time getMaxValueTime() {
        return maxValueTime;
    }

    public void setMaxValueTime(Time value) {
        this.maxValueTime = value;
    }

    public Decimal getMaxValueDecimal() {
        return maxValueDecimal;
    }

    public void setMaxValueDecimal(Decimal value) {
        this.maxValueDecimal = value;
    }

    public Integer getMaxValueInteger() {
        return maxValueInteger;
    }

    public void setMaxValueInteger(Integer value) {
        this.maxValueInteger = value;
    }

    public PositiveInt getMaxValuePositiveInt() {
        return maxValuePositiveInt;
    }

    public void setMaxValuePositiveInt(PositiveInt value) {
        this.maxValuePositiveInt = value;
    }

    public UnsignedInt getMaxValueUnsignedInt() {
        return maxValueUnsignedInt;
    }

    public void setMaxValueUnsignedInt(UnsignedInt value) {
        this.maxValueUnsignedInt = value;
    }

    // Counterpart of getMinValueQuantity; the two Quantity bounds are unrelated fields.
    public Quantity getMaxValueQuantity() {
        return maxValueQuantity;
    }

    public void setMaxValueQuantity(Quantity value) {
        this.maxValueQuantity = value;
    }

    // Returns null when no length limit was stored.
    public Integer getMaxLength() {
        return maxLength;
    }

    // Accepts any value, including null to clear it; no range check is made.
    public void setMaxLength(Integer value) {
        this.maxLength = value;
    }

    // Lazily created, live list of Id values; duplicates are kept.
    public java.util.List<Id> getCondition() {
        if (condition == null) {
            condition = new ArrayList<Id>();
        }
        return this.condition;
    }

    // Same lazy, live pattern. With no setter, replacing the constraints means clearing this list
    // and adding new ones.
    public java.util.List<ElementDefinitionConstraint> getConstraint() {
        if (constraint == null) {
            constraint = new ArrayList<ElementDefinitionConstraint>();
        }
        return this.constraint;
    }

    // Returns null when unset, so callers have to handle three outcomes rather than two.
    public Boolean getMustSupport() {
        return mustSupport;
    }

    public void setMustSupport(Boolean value) {
        this.mustSupport = value;
    }

    // Named getIsModifier because the property itself starts with is. With field-level JAXB access
    // the XML mapping follows the field, so accessor names do not affect it.
    public Boolean getIsModifier() {
        return isModifier;
    }

    public void setIsModifier(Boolean value) {
        this.isModifier = value;
    }

    // Returns null when unset, like the other two flags.
    public Boolean getIsSummary() {
        return isSummary;
    }

    public void setIsSummary(Boolean value) {
        this.isSummary = value;
    }

    // Returns the held object itself; modifying it changes this definition's equality and hash.
    public ElementDefinitionBinding getBinding() {
        return binding;
    }

    // Replaces the whole binding; null removes it.
    public void setBinding(ElementDefinitionBinding value) {
        this.binding = value;
    }

    // Lazily created, live list. mapping is the last property in the equals, hashCode and
    // appendFields walks.
    public java.util.List<ElementDefinitionMapping> getMapping() {
        if (mapping == null) {
            mapping = new ArrayList<ElementDefinitionMapping>();
        }
        return this.mapping;
    }

    // Calls setPath and returns this, so calls chain, as in new
    // ElementDefinition().withPath(p).withMin(m). A null argument clears the path, just as the
    // setter does.
    public ElementDefinition withPath(String value) {
        setPath(value);
        return this;
    }

    // A null array is ignored, but null entries in a non-null array are appended. With zero
    // arguments the loop body never runs, so getRepresentation is not called and the list stays
    // null.
    public ElementDefinition withRepresentation(PropertyRepresentation... values) {
        if (values!= null) {
            for (PropertyRepresentation value: values) {
                getRepresentation().add(value);
            }
        }
        return this;
    }

    // Appends the collection's elements in its iteration order through addAll. An empty collection
    // still creates an empty list, which compares equal to a list that was never created.
    public ElementDefinition withRepresentation(Collection<PropertyRepresentation> values) {
        if (values!= null) {
            getRepresentation().addAll(values);
        }
        return this;
    }

    // Overwrites the name and returns this.
    public ElementDefinition withName(String value) {
        setName(value);
        return this;
    }

    public ElementDefinition withLabel(String value) {
        setLabel(value);
        return this;
    }

    // Appends instead of replacing: withCode(a).withCode(a) leaves two entries holding the same
    // Coding.
    public ElementDefinition withCode(Coding... values) {
        if (values!= null) {
            for (Coding value: values) {
                getCode().add(value);
            }
        }
        return this;
    }

    // ArrayList.addAll copies the element references, so later changes to the source collection's
    // membership do not reach this list, while the Coding objects themselves stay shared.
    public ElementDefinition withCode(Collection<Coding> values) {
        if (values!= null) {
            getCode().addAll(values);
        }
        return this;
    }

    // Replaces any earlier slicing object; nothing is merged.
    public ElementDefinition withSlicing(ElementDefinitionSlicing value) {
        setSlicing(value);
        return this;
    }

    // Fluent form of setShort; writes the _short field.
    public ElementDefinition withShort(String value) {
        setShort(value);
        return this;
    }

    public ElementDefinition withDefinition(Markdown value) {
        setDefinition(value);
        return this;
    }

    public ElementDefinition withComments(Markdown value) {
        setComments(value);
        return this;
    }

    public ElementDefinition withRequirements(Markdown value) {
        setRequirements(value);
        return this;
    }

    // Example: withAlias("a", "b") followed by withAlias(Arrays.asList("b")) leaves three entries,
    // a, b and b, in that order.
    public ElementDefinition withAlias(String... values) {
        if (values!= null) {
            for (String value: values) {
                getAlias().add(value);
            }
        }
        return this;
    }

    // A null collection is ignored; otherwise its elements are appended through addAll.
    public ElementDefinition withAlias(Collection<String> values) {
        if (values!= null) {
            getAlias().addAll(values);
        }
        return this;
    }

    // Overwrites min with no check against max.
    public ElementDefinition withMin(Integer value) {
        setMin(value);
        return this;
    }

    // Overwrites max as text.
    public ElementDefinition withMax(String value) {
        setMax(value);
        return this;
    }

    public ElementDefinition withBase(ElementDefinitionBase value) {
        setBase(value);
        return this;
    }

    public ElementDefinition withContentReference(Uri value) {
        setContentReference(value);
        return this;
    }

    // Adds the given types in argument order; a null array is skipped.
    public ElementDefinition withType(ElementDefinitionType... values) {
        if (values!= null) {
            for (ElementDefinitionType value: values) {
                getType().add(value);
            }
        }
        return this;
    }

    // Collection form; it appends, so call getType().clear() first to replace the existing
    // entries.
    public ElementDefinition withType(Collection<ElementDefinitionType> values) {
        if (values!= null) {
            getType().addAll(values);
        }
        return this;
    }

    // Chaining two members of a family, as in
    // withDefaultValueBoolean(b).withDefaultValueString(s), keeps both set.
    public ElementDefinition withDefaultValueBoolean(Boolean value) {
        setDefaultValueBoolean(value);
        return this;
    }

    public ElementDefinition withDefaultValueInteger(Integer value) {
        setDefaultValueInteger(value);
        return this;
    }

    public ElementDefinition withDefaultValueDecimal(Decimal value) {
        setDefaultValueDecimal(value);
        return this;
    }

    public ElementDefinition withDefaultValueBase64Binary(Base64Binary value) {
        setDefaultValueBase64Binary(value);
        return this;
    }

    public ElementDefinition withDefaultValueInstant(Instant value) {
        setDefaultValueInstant(value);
        return this;
    }

    // Sets only defaultValueString; the fixed, pattern and example String fields stay as they
    // were.
    public ElementDefinition withDefaultValueString(String value) {
        setDefaultValueString(value);
        return this;
    }

    public ElementDefinition withDefaultValueUri(Uri value) {
        setDefaultValueUri(value);
        return this;
    }

    public ElementDefinition withDefaultValueDate(Date value) {
        setDefaultValueDate(value);
        return this;
    }

    public ElementDefinition withDefaultValueDateTime(DateTime value) {
        setDefaultValueDateTime(value);
        return this;
    }

    public ElementDefinition withDefaultValueTime(Time value) {
        setDefaultValueTime(value);
        return this;
    }

    public ElementDefinition withDefaultValueCode(Code value) {
        setDefaultValueCode(value);
        return this;
    }

    public ElementDefinition withDefaultValueOid(Oid value) {
        setDefaultValueOid(value);
        return this;
    }

    public ElementDefinition withDefaultValueUuid(Uuid value) {
        setDefaultValueUuid(value);
        return this;
    }

    public ElementDefinition withDefaultValueId(Id value) {
        setDefaultValueId(value);
        return this;
    }

    public ElementDefinition withDefaultValueUnsignedInt(UnsignedInt value) {
        setDefaultValueUnsignedInt(value);
        return this;
    }

    public ElementDefinition withDefaultValuePositiveInt(PositiveInt value) {
        setDefaultValuePositiveInt(value);
        return this;
    }

    public ElementDefinition withDefaultValueMarkdown(Markdown value) {
        setDefaultValueMarkdown(value);
        return this;
    }

    public ElementDefinition withDefaultValueAnnotation(Annotation value) {
        setDefaultValueAnnotation(value);
        return this;
    }

    public ElementDefinition withDefaultValueAttachment(Attachment value) {
        setDefaultValueAttachment(value);
        return this;
    }

    public ElementDefinition withDefaultValueIdentifier(Identifier value) {
        setDefaultValueIdentifier(value);
        return this;
    }

    public ElementDefinition withDefaultValueCodeableConcept(CodeableConcept value) {
        setDefaultValueCodeableConcept(value);
        return this;
    }

    public ElementDefinition withDefaultValueCoding(Coding value) {
        setDefaultValueCoding(value);
        return this;
    }

    public ElementDefinition withDefaultValueQuantity(Quantity value) {
        setDefaultValueQuantity(value);
        return this;
    }

    public ElementDefinition withDefaultValueRange(Range value) {
        setDefaultValueRange(value);
        return this;
    }

    public ElementDefinition withDefaultValuePeriod(Period value) {
        setDefaultValuePeriod(value);
        return this;
    }

    public ElementDefinition withDefaultValueRatio(Ratio value) {
        setDefaultValueRatio(value);
        return this;
    }

    public ElementDefinition withDefaultValueReference(Reference value) {
        setDefaultValueReference(value);
        return this;
    }

    public ElementDefinition withDefaultValueSampledData(SampledData value) {
        setDefaultValueSampledData(value);
        return this;
    }

    public ElementDefinition withDefaultValueSignature(Signature value) {
        setDefaultValueSignature(value);
        return this;
    }

    public ElementDefinition withDefaultValueHumanName(HumanName value) {
        setDefaultValueHumanName(value);
        return this;
    }

    public ElementDefinition withDefaultValueAddress(Address value) {
        setDefaultValueAddress(value);
        return this;
    }

    public ElementDefinition withDefaultValueContactPoint(ContactPoint value) {
        setDefaultValueContactPoint(value);
        return this;
    }

    public ElementDefinition withDefaultValueTiming(Timing value) {
        setDefaultValueTiming(value);
        return this;
    }

    // Last defaultValue with-method; it returns this like the rest.
    public ElementDefinition withDefaultValueMeta(Meta value) {
        setDefaultValueMeta(value);
        return this;
    }

    // Sets the Markdown note stored beside the defaults; it does not touch any defaultValue field.
    public ElementDefinition withMeaningWhenMissing(Markdown value) {
        setMeaningWhenMissing(value);
        return this;
    }

    // Starts the fixed with-methods; each wraps its setter and returns this.
    public ElementDefinition withFixedBoolean(Boolean value) {
        setFixedBoolean(value);
        return this;
    }

    public ElementDefinition withFixedInteger(Integer value) {
        setFixedInteger(value);
        return this;
    }

    public ElementDefinition withFixedDecimal(Decimal value) {
        setFixedDecimal(value);
        return this;
    }

    public ElementDefinition withFixedBase64Binary(Base64Binary value) {
        setFixedBase64Binary(value);
        return this;
    }

    public ElementDefinition withFixedInstant(Instant value) {
        setFixedInstant(value);
        return this;
    }

    public ElementDefinition withFixedString(String value) {
        setFixedString(value);
        return this;
    }

    public ElementDefinition withFixedUri(Uri value) {
        setFixedUri(value);
        return this;
    }

    public ElementDefinition withFixedDate(Date value) {
        setFixedDate(value);
        return this;
    }

    public ElementDefinition withFixedDateTime(DateTime value) {
        setFixedDateTime(value);
        return this;
    }

    public ElementDefinition withFixedTime(Time value) {
        setFixedTime(value);
        return this;
    }

    public ElementDefinition withFixedCode(Code value) {
        setFixedCode(value);
        return this;
    }

    public ElementDefinition withFixedOid(Oid value) {
        setFixedOid(value);
        return this;
    }

    public ElementDefinition withFixedUuid(Uuid value) {
        setFixedUuid(value);
        return this;
    }

    public ElementDefinition withFixedId(Id value) {
        setFixedId(value);
        return this;
    }

    public ElementDefinition withFixedUnsignedInt(UnsignedInt value) {
        setFixedUnsignedInt(value);
        return this;
    }

    public ElementDefinition withFixedPositiveInt(PositiveInt value) {
        setFixedPositiveInt(value);
        return this;
    }

    public ElementDefinition withFixedMarkdown(Markdown value) {
        setFixedMarkdown(value);
        return this;
    }

    public ElementDefinition withFixedAnnotation(Annotation value) {
        setFixedAnnotation(value);
        return this;
    }

    public ElementDefinition withFixedAttachment(Attachment value) {
        setFixedAttachment(value);
        return this;
    }

    public ElementDefinition withFixedIdentifier(Identifier value) {
        setFixedIdentifier(value);
        return this;
    }

    public ElementDefinition withFixedCodeableConcept(CodeableConcept value) {
        setFixedCodeableConcept(value);
        return this;
    }

    public ElementDefinition withFixedCoding(Coding value) {
        setFixedCoding(value);
        return this;
    }

    public ElementDefinition withFixedQuantity(Quantity value) {
        setFixedQuantity(value);
        return this;
    }

    public ElementDefinition withFixedRange(Range value) {
        setFixedRange(value);
        return this;
    }

    public ElementDefinition withFixedPeriod(Period value) {
        setFixedPeriod(value);
        return this;
    }

    public ElementDefinition withFixedRatio(Ratio value) {
        setFixedRatio(value);
        return this;
    }

    public ElementDefinition withFixedReference(Reference value) {
        setFixedReference(value);
        return this;
    }

    public ElementDefinition withFixedSampledData(SampledData value) {
        setFixedSampledData(value);
        return this;
    }

    public ElementDefinition withFixedSignature(Signature value) {
        setFixedSignature(value);
        return this;
    }

    public ElementDefinition withFixedHumanName(HumanName value) {
        setFixedHumanName(value);
        return this;
    }

    public ElementDefinition withFixedAddress(Address value) {
        setFixedAddress(value);
        return this;
    }

    public ElementDefinition withFixedContactPoint(ContactPoint value) {
        setFixedContactPoint(value);
        return this;
    }

    public ElementDefinition withFixedTiming(Timing value) {
        setFixedTiming(value);
        return this;
    }

    // Last fixed with-method; null clears the field.
    public ElementDefinition withFixedMeta(Meta value) {
        setFixedMeta(value);
        return this;
    }

    // The pattern with-methods follow the same wrap-and-return shape; none of them checks the
    // fixed field of the same type.
    public ElementDefinition withPatternBoolean(Boolean value) {
        setPatternBoolean(value);
        return this;
    }

    public ElementDefinition withPatternInteger(Integer value) {
        setPatternInteger(value);
        return this;
    }

    public ElementDefinition withPatternDecimal(Decimal value) {
        setPatternDecimal(value);
        return this;
    }

    public ElementDefinition withPatternBase64Binary(Base64Binary value) {
        setPatternBase64Binary(value);
        return this;
    }

    public ElementDefinition withPatternInstant(Instant value) {
        setPatternInstant(value);
        return this;
    }

    public ElementDefinition withPatternString(String value) {
        setPatternString(value);
        return this;
    }

    public ElementDefinition withPatternUri(Uri value) {
        setPatternUri(value);
        return this;
    }

    public ElementDefinition withPatternDate(Date value) {
        setPatternDate(value);
        return this;
    }

    public ElementDefinition withPatternDateTime(DateTime value) {
        setPatternDateTime(value);
        return this;
    }

    public ElementDefinition withPatternTime(Time value) {
        setPatternTime(value);
        return this;
    }

    public ElementDefinition withPatternCode(Code value) {
        setPatternCode(value);
        return this;
    }

    public ElementDefinition withPatternOid(Oid value) {
        setPatternOid(value);
        return this;
    }

    public ElementDefinition withPatternUuid(Uuid value) {
        setPatternUuid(value);
        return this;
    }

    public ElementDefinition withPatternId(Id value) {
        setPatternId(value);
        return this;
    }

    public ElementDefinition withPatternUnsignedInt(UnsignedInt value) {
        setPatternUnsignedInt(value);
        return this;
    }

    public ElementDefinition withPatternPositiveInt(PositiveInt value) {
        setPatternPositiveInt(value);
        return this;
    }

    public ElementDefinition withPatternMarkdown(Markdown value) {
        setPatternMarkdown(value);
        return this;
    }

    public ElementDefinition withPatternAnnotation(Annotation value) {
        setPatternAnnotation(value);
        return this;
    }

    public ElementDefinition withPatternAttachment(Attachment value) {
        setPatternAttachment(value);
        return this;
    }

    public ElementDefinition withPatternIdentifier(Identifier value) {
        setPatternIdentifier(value);
        return this;
    }

    public ElementDefinition withPatternCodeableConcept(CodeableConcept value) {
        setPatternCodeableConcept(value);
        return this;
    }

    public ElementDefinition withPatternCoding(Coding value) {
        setPatternCoding(value);
        return this;
    }

    public ElementDefinition withPatternQuantity(Quantity value) {
        setPatternQuantity(value);
        return this;
    }

    public ElementDefinition withPatternRange(Range value) {
        setPatternRange(value);
        return this;
    }

    public ElementDefinition withPatternPeriod(Period value) {
        setPatternPeriod(value);
        return this;
    }

    public ElementDefinition withPatternRatio(Ratio value) {
        setPatternRatio(value);
        return this;
    }

    public ElementDefinition withPatternReference(Reference value) {
        setPatternReference(value);
        return this;
    }

    public ElementDefinition withPatternSampledData(SampledData value) {
        setPatternSampledData(value);
        return this;
    }

    public ElementDefinition withPatternSignature(Signature value) {
        setPatternSignature(value);
        return this;
    }

    public ElementDefinition withPatternHumanName(HumanName value) {
        setPatternHumanName(value);
        return this;
    }

    public ElementDefinition withPatternAddress(Address value) {
        setPatternAddress(value);
        return this;
    }

    public ElementDefinition withPatternContactPoint(ContactPoint value) {
        setPatternContactPoint(value);
        return this;
    }

    public ElementDefinition withPatternTiming(Timing value) {
        setPatternTiming(value);
        return this;
    }

    public ElementDefinition withPatternMeta(Meta value) {
        setPatternMeta(value);
        return this;
    }

    // Example with-methods: each sets one field of the example family and returns this.
    public ElementDefinition withExampleBoolean(Boolean value) {
        setExampleBoolean(value);
        return this;
    }

    public ElementDefinition withExampleInteger(Integer value) {
        setExampleInteger(value);
        return this;
    }

    public ElementDefinition withExampleDecimal(Decimal value) {
        setExampleDecimal(value);
        return this;
    }

    public ElementDefinition withExampleBase64Binary(Base64Binary value) {
        setExampleBase64Binary(value);
        return this;
    }

    public ElementDefinition withExampleInstant(Instant value) {
        setExampleInstant(value);
        return this;
    }

    public ElementDefinition withExampleString(String value) {
        setExampleString(value);
        return this;
    }

    public ElementDefinition withExampleUri(Uri value) {
        setExampleUri(value);
        return this;
    }

    public ElementDefinition withExampleDate(Date value) {
        setExampleDate(value);
        return this;
    }

    public ElementDefinition withExampleDateTime(DateTime value) {
        setExampleDateTime(value);
        return this;
    }

    public ElementDefinition withExampleTime(Time value) {
        setExampleTime(value);
        return this;
    }

    public ElementDefinition withExampleCode(Code value) {
        setExampleCode(value);
        return this;
    }

    public ElementDefinition withExampleOid(Oid value) {
        setExampleOid(value);
        return this;
    }

    public ElementDefinition withExampleUuid(Uuid value) {
        setExampleUuid(value);
        return this;
    }

    public ElementDefinition withExampleId(Id value) {
        setExampleId(value);
        return this;
    }

    public ElementDefinition withExampleUnsignedInt(UnsignedInt value) {
        setExampleUnsignedInt(value);
        return this;
    }

    public ElementDefinition withExamplePositiveInt(PositiveInt value) {
        setExamplePositiveInt(value);
        return this;
    }

    public ElementDefinition withExampleMarkdown(Markdown value) {
        setExampleMarkdown(value);
        return this;
    }

    public ElementDefinition withExampleAnnotation(Annotation value) {
        setExampleAnnotation(value);
        return this;
    }

    public ElementDefinition withExampleAttachment(Attachment value) {
        setExampleAttachment(value);
        return this;
    }

    public ElementDefinition withExampleIdentifier(Identifier value) {
        setExampleIdentifier(value);
        return this;
    }

    public ElementDefinition withExampleCodeableConcept(CodeableConcept value) {
        setExampleCodeableConcept(value);
        return this;
    }

    public ElementDefinition withExampleCoding(Coding value) {
        setExampleCoding(value);
        return this;
    }

    public ElementDefinition withExampleQuantity(Quantity value) {
        setExampleQuantity(value);
        return this;
    }

    public ElementDefinition withExampleRange(Range value) {
        setExampleRange(value);
        return this;
    }

    public ElementDefinition withExamplePeriod(Period value) {
        setExamplePeriod(value);
        return this;
    }

    public ElementDefinition withExampleRatio(Ratio value) {
        setExampleRatio(value);
        return this;
    }

    public ElementDefinition withExampleReference(Reference value) {
        setExampleReference(value);
        return this;
    }

    public ElementDefinition withExampleSampledData(SampledData value) {
        setExampleSampledData(value);
        return this;
    }

    public ElementDefinition withExampleSignature(Signature value) {
        setExampleSignature(value);
        return this;
    }

    public ElementDefinition withExampleHumanName(HumanName value) {
        setExampleHumanName(value);
        return this;
    }

    public ElementDefinition withExampleAddress(Address value) {
        setExampleAddress(value);
        return this;
    }

    public ElementDefinition withExampleContactPoint(ContactPoint value) {
        setExampleContactPoint(value);
        return this;
    }

    public ElementDefinition withExampleTiming(Timing value) {
        setExampleTiming(value);
        return this;
    }

    public ElementDefinition withExampleMeta(Meta value) {
        setExampleMeta(value);
        return this;
    }

    // Sets the lower date bound. withMaxValueDate is a separate call, and nothing compares the
    // two.
    public ElementDefinition withMinValueDate(Date value) {
        setMinValueDate(value);
        return this;
    }

    public ElementDefinition withMinValueDateTime(DateTime value) {
        setMinValueDateTime(value);
        return this;
    }

    public ElementDefinition withMinValueInstant(Instant value) {
        setMinValueInstant(value);
        return this;
    }

    public ElementDefinition withMinValueTime(Time value) {
        setMinValueTime(value);
        return this;
    }

    public ElementDefinition withMinValueDecimal(Decimal value) {
        setMinValueDecimal(value);
        return this;
    }

    public ElementDefinition withMinValueInteger(Integer value) {
        setMinValueInteger(value);
        return this;
    }

    public ElementDefinition withMinValuePositiveInt(PositiveInt value) {
        setMinValuePositiveInt(value);
        return this;
    }

    public ElementDefinition withMinValueUnsignedInt(UnsignedInt value) {
        setMinValueUnsignedInt(value);
        return this;
    }

    // Accepts a Duration as well as a plain Quantity.
    public ElementDefinition withMinValueQuantity(Quantity value) {
        setMinValueQuantity(value);
        return this;
    }

    // The upper-bound with-methods mirror the lower-bound ones type for type.
    public ElementDefinition withMaxValueDate(Date value) {
        setMaxValueDate(value);
        return this;
    }

    public ElementDefinition withMaxValueDateTime(DateTime value) {
        setMaxValueDateTime(value);
        return this;
    }

    public ElementDefinition withMaxValueInstant(Instant value) {
        setMaxValueInstant(value);
        return this;
    }

    public ElementDefinition withMaxValueTime(Time value) {
        setMaxValueTime(value);
        return this;
    }

    public ElementDefinition withMaxValueDecimal(Decimal value) {
        setMaxValueDecimal(value);
        return this;
    }

    public ElementDefinition withMaxValueInteger(Integer value) {
        setMaxValueInteger(value);
        return this;
    }

    public ElementDefinition withMaxValuePositiveInt(PositiveInt value) {
        setMaxValuePositiveInt(value);
        return this;
    }

    public ElementDefinition withMaxValueUnsignedInt(UnsignedInt value) {
        setMaxValueUnsignedInt(value);
        return this;
    }

    // Upper Quantity bound; independent of withMinValueQuantity.
    public ElementDefinition withMaxValueQuantity(Quantity value) {
        setMaxValueQuantity(value);
        return this;
    }

    // Overwrites maxLength; null clears it.
    public ElementDefinition withMaxLength(Integer value) {
        setMaxLength(value);
        return this;
    }

    // Appends the given Ids. Null entries inside the array are appended too, which leaves null
    // elements in the list.
    public ElementDefinition withCondition(Id... values) {
        if (values!= null) {
            for (Id value: values) {
                getCondition().add(value);
            }
        }
        return this;
    }

    // Collection form of withCondition; it appends.
    public ElementDefinition withCondition(Collection<Id> values) {
        if (values!= null) {
            getCondition().addAll(values);
        }
        return this;
    }

    // Appends constraints in argument order after any already present.
    public ElementDefinition withConstraint(ElementDefinitionConstraint... values) {
        if (values!= null) {
            for (ElementDefinitionConstraint value: values) {
                getConstraint().add(value);
            }
        }
        return this;
    }

    // Collection form; an empty collection creates the list but adds nothing.
    public ElementDefinition withConstraint(Collection<ElementDefinitionConstraint> values) {
        if (values!= null) {
            getConstraint().addAll(values);
        }
        return this;
    }

    // Sets the flag; null returns it to the unset state.
    public ElementDefinition withMustSupport(Boolean value) {
        setMustSupport(value);
        return this;
    }

    public ElementDefinition withIsModifier(Boolean value) {
        setIsModifier(value);
        return this;
    }

    public ElementDefinition withIsSummary(Boolean value) {
        setIsSummary(value);
        return this;
    }

    // Replaces the binding object and returns this.
    public ElementDefinition withBinding(ElementDefinitionBinding value) {
        setBinding(value);
        return this;
    }

    // Appends mappings; called with zero arguments, it leaves the list uncreated.
    public ElementDefinition withMapping(ElementDefinitionMapping... values) {
        if (values!= null) {
            for (ElementDefinitionMapping value: values) {
                getMapping().add(value);
            }
        }
        return this;
    }

    // Collection form; the source collection's elements are appended in iteration order.
    public ElementDefinition withMapping(Collection<ElementDefinitionMapping> values) {
        if (values!= null) {
            getMapping().addAll(values);
        }
        return this;
    }

    // Repeats Element's withId only to return ElementDefinition, so new
    // ElementDefinition().withId(x).withPath(p) compiles; without this override the chain would be
    // typed Element after withId.
    public ElementDefinition withId(java.lang.String value) {
        setId(value);
        return this;
    }

    // Typed override of Element's varargs withExtension, with the same null handling: a null array
    // is skipped and null elements are added.
    public ElementDefinition withExtension(Extension... values) {
        if (values!= null) {
            for (Extension value: values) {
                getExtension().add(value);
            }
        }
        return this;
    }

    // Typed override of the collection form; it appends to the list from getExtension.
    public ElementDefinition withExtension(Collection<Extension> values) {
        if (values!= null) {
            getExtension().addAll(values);
        }
        return this;
    }

    // Compares id and extension through Element first, then this class's fields in declaration
    // order, and stops at the first pair the strategy reports unequal. The locators built with
    // LocatorUtils.property name the property being compared, so a strategy can report where two
    // objects diverge.
    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // Checked before identity, so a null argument, or an Element that is not an
        // ElementDefinition, returns false even if id and extension would match.
        if (!(object instanceof ElementDefinition)) {
            return false;
        }
        // The same object is equal to itself without comparing any fields.
        if (this == object) {
            return true;
        }
        // Delegates id and extension; a difference there ends the comparison before any field
        // below is read.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        // The cast cannot fail after the instanceof test above.
        final ElementDefinition that = ((ElementDefinition) object);
        {
            String lhsPath;
            lhsPath = this.getPath();
            String rhsPath;
            rhsPath = that.getPath();
            // Both sides are read through getters. The null locators passed in by equals(Object)
            // become the root of these property locators.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "path", lhsPath), LocatorUtils.property(thatLocator, "path", rhsPath), lhsPath, rhsPath)) {
                return false;
            }
        }
        {
            java.util.List<PropertyRepresentation> lhsRepresentation;
            // Turns an empty list into null on each side; without this, an object whose
            // getRepresentation was merely called would differ from one that never created the
            // list. The field is tested directly rather than through the getter, which would
            // create it.
            lhsRepresentation = ((this.representation!= null)&&(!this.representation.isEmpty()))?this.getRepresentation():null;
            java.util.List<PropertyRepresentation> rhsRepresentation;
            rhsRepresentation = ((that.representation!= null)&&(!that.representation.isEmpty()))?that.getRepresentation():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "representation", lhsRepresentation), LocatorUtils.property(thatLocator, "representation", rhsRepresentation), lhsRepresentation, rhsRepresentation)) {
                return false;
            }
        }
        {
            String lhsName;
            lhsName = this.getName();
            String rhsName;
            rhsName = that.getName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "name", lhsName), LocatorUtils.property(thatLocator, "name", rhsName), lhsName, rhsName)) {
                return false;
            }
        }
        {
            String lhsLabel;
            lhsLabel = this.getLabel();
            String rhsLabel;
            rhsLabel = that.getLabel();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "label", lhsLabel), LocatorUtils.property(thatLocator, "label", rhsLabel), lhsLabel, rhsLabel)) {
                return false;
            }
        }
        {
            java.util.List<Coding> lhsCode;
            // The same empty-as-null rule applies to code: a definition with an empty code list
            // equals one with none.
            lhsCode = ((this.code!= null)&&(!this.code.isEmpty()))?this.getCode():null;
            java.util.List<Coding> rhsCode;
            rhsCode = ((that.code!= null)&&(!that.code.isEmpty()))?that.getCode():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode)) {
                return false;
            }
        }
        {
            ElementDefinitionSlicing lhsSlicing;
            lhsSlicing = this.getSlicing();
            ElementDefinitionSlicing rhsSlicing;
            rhsSlicing = that.getSlicing();
            // Slicing is compared as a whole object through the strategy.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "slicing", lhsSlicing), LocatorUtils.property(thatLocator, "slicing", rhsSlicing), lhsSlicing, rhsSlicing)) {
                return false;
            }
        }
        {
            String lhsShort;
            lhsShort = this.getShort();
            String rhsShort;
            rhsShort = that.getShort();
            // The locator's property name is short, matching the XML name rather than the Java
            // field name _short.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "short", lhsShort), LocatorUtils.property(thatLocator, "short", rhsShort), lhsShort, rhsShort)) {
                return false;
            }
        }
        {
            Markdown lhsDefinition;
            lhsDefinition = this.getDefinition();
            Markdown rhsDefinition;
            rhsDefinition = that.getDefinition();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "definition", lhsDefinition), LocatorUtils.property(thatLocator, "definition", rhsDefinition), lhsDefinition, rhsDefinition)) {
                return false;
            }
        }
        {
            Markdown lhsComments;
            lhsComments = this.getComments();
            Markdown rhsComments;
            rhsComments = that.getComments();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "comments", lhsComments), LocatorUtils.property(thatLocator, "comments", rhsComments), lhsComments, rhsComments)) {
                return false;
            }
        }
        {
            Markdown lhsRequirements;
            lhsRequirements = this.getRequirements();
            Markdown rhsRequirements;
            rhsRequirements = that.getRequirements();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "requirements", lhsRequirements), LocatorUtils.property(thatLocator, "requirements", rhsRequirements), lhsRequirements, rhsRequirements)) {
                return false;
            }
        }
        {
            java.util.List<String> lhsAlias;
            // Empty-as-null again; a non-empty alias list still has to match the other side as a
            // list.
            lhsAlias = ((this.alias!= null)&&(!this.alias.isEmpty()))?this.getAlias():null;
            java.util.List<String> rhsAlias;
            rhsAlias = ((that.alias!= null)&&(!that.alias.isEmpty()))?that.getAlias():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "alias", lhsAlias), LocatorUtils.property(thatLocator, "alias", rhsAlias), lhsAlias, rhsAlias)) {
                return false;
            }
        }
        {
            Integer lhsMin;
            lhsMin = this.getMin();
            Integer rhsMin;
            rhsMin = that.getMin();
            // min and max are compared as stored, Integer against Integer and text against text;
            // no numeric comparison between the two bounds happens here.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "min", lhsMin), LocatorUtils.property(thatLocator, "min", rhsMin), lhsMin, rhsMin)) {
                return false;
            }
        }
        {
            String lhsMax;
            lhsMax = this.getMax();
            String rhsMax;
            rhsMax = that.getMax();
            // Compared as stored text, so two max values that mean the same number but are written
            // differently are not unified by this class.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "max", lhsMax), LocatorUtils.property(thatLocator, "max", rhsMax), lhsMax, rhsMax)) {
                return false;
            }
        }
        {
            ElementDefinitionBase lhsBase;
            lhsBase = this.getBase();
            ElementDefinitionBase rhsBase;
            rhsBase = that.getBase();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "base", lhsBase), LocatorUtils.property(thatLocator, "base", rhsBase), lhsBase, rhsBase)) {
                return false;
            }
        }
        {
            Uri lhsContentReference;
            lhsContentReference = this.getContentReference();
            Uri rhsContentReference;
            rhsContentReference = that.getContentReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "contentReference", lhsContentReference), LocatorUtils.property(thatLocator, "contentReference", rhsContentReference), lhsContentReference, rhsContentReference)) {
                return false;
            }
        }
        {
            java.util.List<ElementDefinitionType> lhsType;
            // The type list uses the same empty-as-null rule as the other lists.
            lhsType = ((this.type!= null)&&(!this.type.isEmpty()))?this.getType():null;
            java.util.List<ElementDefinitionType> rhsType;
            rhsType = ((that.type!= null)&&(!that.type.isEmpty()))?that.getType():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "type", lhsType), LocatorUtils.property(thatLocator, "type", rhsType), lhsType, rhsType)) {
                return false;
            }
        }
        {
            Boolean lhsDefaultValueBoolean;
            lhsDefaultValueBoolean = this.getDefaultValueBoolean();
            Boolean rhsDefaultValueBoolean;
            rhsDefaultValueBoolean = that.getDefaultValueBoolean();
            // First of the 34 defaultValue comparisons. A default stored as defaultValueInteger on
            // one side and as defaultValueDecimal on the other makes both blocks differ, so the
            // objects are unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueBoolean", lhsDefaultValueBoolean), LocatorUtils.property(thatLocator, "defaultValueBoolean", rhsDefaultValueBoolean), lhsDefaultValueBoolean, rhsDefaultValueBoolean)) {
                return false;
            }
        }
        {
            Integer lhsDefaultValueInteger;
            lhsDefaultValueInteger = this.getDefaultValueInteger();
            Integer rhsDefaultValueInteger;
            rhsDefaultValueInteger = that.getDefaultValueInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueInteger", lhsDefaultValueInteger), LocatorUtils.property(thatLocator, "defaultValueInteger", rhsDefaultValueInteger), lhsDefaultValueInteger, rhsDefaultValueInteger)) {
                return false;
            }
        }
        {
            Decimal lhsDefaultValueDecimal;
            lhsDefaultValueDecimal = this.getDefaultValueDecimal();
            Decimal rhsDefaultValueDecimal;
            rhsDefaultValueDecimal = that.getDefaultValueDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueDecimal", lhsDefaultValueDecimal), LocatorUtils.property(thatLocator, "defaultValueDecimal", rhsDefaultValueDecimal), lhsDefaultValueDecimal, rhsDefaultValueDecimal)) {
                return false;
            }
        }
        {
            Base64Binary lhsDefaultValueBase64Binary;
            lhsDefaultValueBase64Binary = this.getDefaultValueBase64Binary();
            Base64Binary rhsDefaultValueBase64Binary;
            rhsDefaultValueBase64Binary = that.getDefaultValueBase64Binary();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueBase64Binary", lhsDefaultValueBase64Binary), LocatorUtils.property(thatLocator, "defaultValueBase64Binary", rhsDefaultValueBase64Binary), lhsDefaultValueBase64Binary, rhsDefaultValueBase64Binary)) {
                return false;
            }
        }
        {
            Instant lhsDefaultValueInstant;
            lhsDefaultValueInstant = this.getDefaultValueInstant();
            Instant rhsDefaultValueInstant;
            rhsDefaultValueInstant = that.getDefaultValueInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueInstant", lhsDefaultValueInstant), LocatorUtils.property(thatLocator, "defaultValueInstant", rhsDefaultValueInstant), lhsDefaultValueInstant, rhsDefaultValueInstant)) {
                return false;
            }
        }
        {
            String lhsDefaultValueString;
            lhsDefaultValueString = this.getDefaultValueString();
            String rhsDefaultValueString;
            rhsDefaultValueString = that.getDefaultValueString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueString", lhsDefaultValueString), LocatorUtils.property(thatLocator, "defaultValueString", rhsDefaultValueString), lhsDefaultValueString, rhsDefaultValueString)) {
                return false;
            }
        }
        {
            Uri lhsDefaultValueUri;
            lhsDefaultValueUri = this.getDefaultValueUri();
            Uri rhsDefaultValueUri;
            rhsDefaultValueUri = that.getDefaultValueUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueUri", lhsDefaultValueUri), LocatorUtils.property(thatLocator, "defaultValueUri", rhsDefaultValueUri), lhsDefaultValueUri, rhsDefaultValueUri)) {
                return false;
            }
        }
        {
            Date lhsDefaultValueDate;
            lhsDefaultValueDate = this.getDefaultValueDate();
            Date rhsDefaultValueDate;
            rhsDefaultValueDate = that.getDefaultValueDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueDate", lhsDefaultValueDate), LocatorUtils.property(thatLocator, "defaultValueDate", rhsDefaultValueDate), lhsDefaultValueDate, rhsDefaultValueDate)) {
                return false;
            }
        }
        {
            DateTime lhsDefaultValueDateTime;
            lhsDefaultValueDateTime = this.getDefaultValueDateTime();
            DateTime rhsDefaultValueDateTime;
            rhsDefaultValueDateTime = that.getDefaultValueDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueDateTime", lhsDefaultValueDateTime), LocatorUtils.property(thatLocator, "defaultValueDateTime", rhsDefaultValueDateTime), lhsDefaultValueDateTime, rhsDefaultValueDateTime)) {
                return false;
            }
        }
        {
            Time lhsDefaultValueTime;
            lhsDefaultValueTime = this.getDefaultValueTime();
            Time rhsDefaultValueTime;
            rhsDefaultValueTime = that.getDefaultValueTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueTime", lhsDefaultValueTime), LocatorUtils.property(thatLocator, "defaultValueTime", rhsDefaultValueTime), lhsDefaultValueTime, rhsDefaultValueTime)) {
                return false;
            }
        }
        {
            Code lhsDefaultValueCode;
            lhsDefaultValueCode = this.getDefaultValueCode();
            Code rhsDefaultValueCode;
            rhsDefaultValueCode = that.getDefaultValueCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueCode", lhsDefaultValueCode), LocatorUtils.property(thatLocator, "defaultValueCode", rhsDefaultValueCode), lhsDefaultValueCode, rhsDefaultValueCode)) {
                return false;
            }
        }
        {
            Oid lhsDefaultValueOid;
            lhsDefaultValueOid = this.getDefaultValueOid();
            Oid rhsDefaultValueOid;
            rhsDefaultValueOid = that.getDefaultValueOid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueOid", lhsDefaultValueOid), LocatorUtils.property(thatLocator, "defaultValueOid", rhsDefaultValueOid), lhsDefaultValueOid, rhsDefaultValueOid)) {
                return false;
            }
        }
        {
            Uuid lhsDefaultValueUuid;
            lhsDefaultValueUuid = this.getDefaultValueUuid();
            Uuid rhsDefaultValueUuid;
            rhsDefaultValueUuid = that.getDefaultValueUuid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueUuid", lhsDefaultValueUuid), LocatorUtils.property(thatLocator, "defaultValueUuid", rhsDefaultValueUuid), lhsDefaultValueUuid, rhsDefaultValueUuid)) {
                return false;
            }
        }
        {
            Id lhsDefaultValueId;
            lhsDefaultValueId = this.getDefaultValueId();
            Id rhsDefaultValueId;
            rhsDefaultValueId = that.getDefaultValueId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueId", lhsDefaultValueId), LocatorUtils.property(thatLocator, "defaultValueId", rhsDefaultValueId), lhsDefaultValueId, rhsDefaultValueId)) {
                return false;
            }
        }
        {
            UnsignedInt lhsDefaultValueUnsignedInt;
            lhsDefaultValueUnsignedInt = this.getDefaultValueUnsignedInt();
            UnsignedInt rhsDefaultValueUnsignedInt;
            rhsDefaultValueUnsignedInt = that.getDefaultValueUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueUnsignedInt", lhsDefaultValueUnsignedInt), LocatorUtils.property(thatLocator, "defaultValueUnsignedInt", rhsDefaultValueUnsignedInt), lhsDefaultValueUnsignedInt, rhsDefaultValueUnsignedInt)) {
                return false;
            }
        }
        {
            PositiveInt lhsDefaultValuePositiveInt;
            lhsDefaultValuePositiveInt = this.getDefaultValuePositiveInt();
            PositiveInt rhsDefaultValuePositiveInt;
            rhsDefaultValuePositiveInt = that.getDefaultValuePositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValuePositiveInt", lhsDefaultValuePositiveInt), LocatorUtils.property(thatLocator, "defaultValuePositiveInt", rhsDefaultValuePositiveInt), lhsDefaultValuePositiveInt, rhsDefaultValuePositiveInt)) {
                return false;
            }
        }
        {
            Markdown lhsDefaultValueMarkdown;
            lhsDefaultValueMarkdown = this.getDefaultValueMarkdown();
            Markdown rhsDefaultValueMarkdown;
            rhsDefaultValueMarkdown = that.getDefaultValueMarkdown();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueMarkdown", lhsDefaultValueMarkdown), LocatorUtils.property(thatLocator, "defaultValueMarkdown", rhsDefaultValueMarkdown), lhsDefaultValueMarkdown, rhsDefaultValueMarkdown)) {
                return false;
            }
        }
        {
            Annotation lhsDefaultValueAnnotation;
            lhsDefaultValueAnnotation = this.getDefaultValueAnnotation();
            Annotation rhsDefaultValueAnnotation;
            rhsDefaultValueAnnotation = that.getDefaultValueAnnotation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueAnnotation", lhsDefaultValueAnnotation), LocatorUtils.property(thatLocator, "defaultValueAnnotation", rhsDefaultValueAnnotation), lhsDefaultValueAnnotation, rhsDefaultValueAnnotation)) {
                return false;
            }
        }
        {
            Attachment lhsDefaultValueAttachment;
            lhsDefaultValueAttachment = this.getDefaultValueAttachment();
            Attachment rhsDefaultValueAttachment;
            rhsDefaultValueAttachment = that.getDefaultValueAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueAttachment", lhsDefaultValueAttachment), LocatorUtils.property(thatLocator, "defaultValueAttachment", rhsDefaultValueAttachment), lhsDefaultValueAttachment, rhsDefaultValueAttachment)) {
                return false;
            }
        }
        {
            Identifier lhsDefaultValueIdentifier;
            lhsDefaultValueIdentifier = this.getDefaultValueIdentifier();
            Identifier rhsDefaultValueIdentifier;
            rhsDefaultValueIdentifier = that.getDefaultValueIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueIdentifier", lhsDefaultValueIdentifier), LocatorUtils.property(thatLocator, "defaultValueIdentifier", rhsDefaultValueIdentifier), lhsDefaultValueIdentifier, rhsDefaultValueIdentifier)) {
                return false;
            }
        }
        {
            CodeableConcept lhsDefaultValueCodeableConcept;
            lhsDefaultValueCodeableConcept = this.getDefaultValueCodeableConcept();
            CodeableConcept rhsDefaultValueCodeableConcept;
            rhsDefaultValueCodeableConcept = that.getDefaultValueCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueCodeableConcept", lhsDefaultValueCodeableConcept), LocatorUtils.property(thatLocator, "defaultValueCodeableConcept", rhsDefaultValueCodeableConcept), lhsDefaultValueCodeableConcept, rhsDefaultValueCodeableConcept)) {
                return false;
            }
        }
        {
            Coding lhsDefaultValueCoding;
            lhsDefaultValueCoding = this.getDefaultValueCoding();
            Coding rhsDefaultValueCoding;
            rhsDefaultValueCoding = that.getDefaultValueCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueCoding", lhsDefaultValueCoding), LocatorUtils.property(thatLocator, "defaultValueCoding", rhsDefaultValueCoding), lhsDefaultValueCoding, rhsDefaultValueCoding)) {
                return false;
            }
        }
        {
            Quantity lhsDefaultValueQuantity;
            lhsDefaultValueQuantity = this.getDefaultValueQuantity();
            Quantity rhsDefaultValueQuantity;
            rhsDefaultValueQuantity = that.getDefaultValueQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueQuantity", lhsDefaultValueQuantity), LocatorUtils.property(thatLocator, "defaultValueQuantity", rhsDefaultValueQuantity), lhsDefaultValueQuantity, rhsDefaultValueQuantity)) {
                return false;
            }
        }
        {
            Range lhsDefaultValueRange;
            lhsDefaultValueRange = this.getDefaultValueRange();
            Range rhsDefaultValueRange;
            rhsDefaultValueRange = that.getDefaultValueRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueRange", lhsDefaultValueRange), LocatorUtils.property(thatLocator, "defaultValueRange", rhsDefaultValueRange), lhsDefaultValueRange, rhsDefaultValueRange)) {
                return false;
            }
        }
        {
            Period lhsDefaultValuePeriod;
            lhsDefaultValuePeriod = this.getDefaultValuePeriod();
            Period rhsDefaultValuePeriod;
            rhsDefaultValuePeriod = that.getDefaultValuePeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValuePeriod", lhsDefaultValuePeriod), LocatorUtils.property(thatLocator, "defaultValuePeriod", rhsDefaultValuePeriod), lhsDefaultValuePeriod, rhsDefaultValuePeriod)) {
                return false;
            }
        }
        {
            Ratio lhsDefaultValueRatio;
            lhsDefaultValueRatio = this.getDefaultValueRatio();
            Ratio rhsDefaultValueRatio;
            rhsDefaultValueRatio = that.getDefaultValueRatio();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueRatio", lhsDefaultValueRatio), LocatorUtils.property(thatLocator, "defaultValueRatio", rhsDefaultValueRatio), lhsDefaultValueRatio, rhsDefaultValueRatio)) {
                return false;
            }
        }
        {
            Reference lhsDefaultValueReference;
            lhsDefaultValueReference = this.getDefaultValueReference();
            Reference rhsDefaultValueReference;
            rhsDefaultValueReference = that.getDefaultValueReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueReference", lhsDefaultValueReference), LocatorUtils.property(thatLocator, "defaultValueReference", rhsDefaultValueReference), lhsDefaultValueReference, rhsDefaultValueReference)) {
                return false;
            }
        }
        {
            SampledData lhsDefaultValueSampledData;
            lhsDefaultValueSampledData = this.getDefaultValueSampledData();
            SampledData rhsDefaultValueSampledData;
            rhsDefaultValueSampledData = that.getDefaultValueSampledData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueSampledData", lhsDefaultValueSampledData), LocatorUtils.property(thatLocator, "defaultValueSampledData", rhsDefaultValueSampledData), lhsDefaultValueSampledData, rhsDefaultValueSampledData)) {
                return false;
            }
        }
        {
            Signature lhsDefaultValueSignature;
            lhsDefaultValueSignature = this.getDefaultValueSignature();
            Signature rhsDefaultValueSignature;
            rhsDefaultValueSignature = that.getDefaultValueSignature();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueSignature", lhsDefaultValueSignature), LocatorUtils.property(thatLocator, "defaultValueSignature", rhsDefaultValueSignature), lhsDefaultValueSignature, rhsDefaultValueSignature)) {
                return false;
            }
        }
        {
            HumanName lhsDefaultValueHumanName;
            lhsDefaultValueHumanName = this.getDefaultValueHumanName();
            HumanName rhsDefaultValueHumanName;
            rhsDefaultValueHumanName = that.getDefaultValueHumanName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueHumanName", lhsDefaultValueHumanName), LocatorUtils.property(thatLocator, "defaultValueHumanName", rhsDefaultValueHumanName), lhsDefaultValueHumanName, rhsDefaultValueHumanName)) {
                return false;
            }
        }
        {
            Address lhsDefaultValueAddress;
            lhsDefaultValueAddress = this.getDefaultValueAddress();
            Address rhsDefaultValueAddress;
            rhsDefaultValueAddress = that.getDefaultValueAddress();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueAddress", lhsDefaultValueAddress), LocatorUtils.property(thatLocator, "defaultValueAddress", rhsDefaultValueAddress), lhsDefaultValueAddress, rhsDefaultValueAddress)) {
                return false;
            }
        }
        {
            ContactPoint lhsDefaultValueContactPoint;
            lhsDefaultValueContactPoint = this.getDefaultValueContactPoint();
            ContactPoint rhsDefaultValueContactPoint;
            rhsDefaultValueContactPoint = that.getDefaultValueContactPoint();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueContactPoint", lhsDefaultValueContactPoint), LocatorUtils.property(thatLocator, "defaultValueContactPoint", rhsDefaultValueContactPoint), lhsDefaultValueContactPoint, rhsDefaultValueContactPoint)) {
                return false;
            }
        }
        {
            Timing lhsDefaultValueTiming;
            lhsDefaultValueTiming = this.getDefaultValueTiming();
            Timing rhsDefaultValueTiming;
            rhsDefaultValueTiming = that.getDefaultValueTiming();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueTiming", lhsDefaultValueTiming), LocatorUtils.property(thatLocator, "defaultValueTiming", rhsDefaultValueTiming), lhsDefaultValueTiming, rhsDefaultValueTiming)) {
                return false;
            }
        }
        {
            Meta lhsDefaultValueMeta;
            lhsDefaultValueMeta = this.getDefaultValueMeta();
            Meta rhsDefaultValueMeta;
            rhsDefaultValueMeta = that.getDefaultValueMeta();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "defaultValueMeta", lhsDefaultValueMeta), LocatorUtils.property(thatLocator, "defaultValueMeta", rhsDefaultValueMeta), lhsDefaultValueMeta, rhsDefaultValueMeta)) {
                return false;
            }
        }
        {
            // meaningWhenMissing is compared between the defaultValue and fixed families,
            // following declaration order.
            Markdown lhsMeaningWhenMissing;
            lhsMeaningWhenMissing = this.getMeaningWhenMissing();
            Markdown rhsMeaningWhenMissing;
            rhsMeaningWhenMissing = that.getMeaningWhenMissing();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "meaningWhenMissing", lhsMeaningWhenMissing), LocatorUtils.property(thatLocator, "meaningWhenMissing", rhsMeaningWhenMissing), lhsMeaningWhenMissing, rhsMeaningWhenMissing)) {
                return false;
            }
        }
        {
            Boolean lhsFixedBoolean;
            lhsFixedBoolean = this.getFixedBoolean();
            Boolean rhsFixedBoolean;
            rhsFixedBoolean = that.getFixedBoolean();
            // The fixed comparisons begin here and run in the same type order as the defaults.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedBoolean", lhsFixedBoolean), LocatorUtils.property(thatLocator, "fixedBoolean", rhsFixedBoolean), lhsFixedBoolean, rhsFixedBoolean)) {
                return false;
            }
        }
        {
            Integer lhsFixedInteger;
            lhsFixedInteger = this.getFixedInteger();
            Integer rhsFixedInteger;
            rhsFixedInteger = that.getFixedInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedInteger", lhsFixedInteger), LocatorUtils.property(thatLocator, "fixedInteger", rhsFixedInteger), lhsFixedInteger, rhsFixedInteger)) {
                return false;
            }
        }
        {
            Decimal lhsFixedDecimal;
            lhsFixedDecimal = this.getFixedDecimal();
            Decimal rhsFixedDecimal;
            rhsFixedDecimal = that.getFixedDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedDecimal", lhsFixedDecimal), LocatorUtils.property(thatLocator, "fixedDecimal", rhsFixedDecimal), lhsFixedDecimal, rhsFixedDecimal)) {
                return false;
            }
        }
        {
            Base64Binary lhsFixedBase64Binary;
            lhsFixedBase64Binary = this.getFixedBase64Binary();
            Base64Binary rhsFixedBase64Binary;
            rhsFixedBase64Binary = that.getFixedBase64Binary();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedBase64Binary", lhsFixedBase64Binary), LocatorUtils.property(thatLocator, "fixedBase64Binary", rhsFixedBase64Binary), lhsFixedBase64Binary, rhsFixedBase64Binary)) {
                return false;
            }
        }
        {
            Instant lhsFixedInstant;
            lhsFixedInstant = this.getFixedInstant();
            Instant rhsFixedInstant;
            rhsFixedInstant = that.getFixedInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedInstant", lhsFixedInstant), LocatorUtils.property(thatLocator, "fixedInstant", rhsFixedInstant), lhsFixedInstant, rhsFixedInstant)) {
                return false;
            }
        }
        {
            String lhsFixedString;
            lhsFixedString = this.getFixedString();
            String rhsFixedString;
            rhsFixedString = that.getFixedString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedString", lhsFixedString), LocatorUtils.property(thatLocator, "fixedString", rhsFixedString), lhsFixedString, rhsFixedString)) {
                return false;
            }
        }
        {
            Uri lhsFixedUri;
            lhsFixedUri = this.getFixedUri();
            Uri rhsFixedUri;
            rhsFixedUri = that.getFixedUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedUri", lhsFixedUri), LocatorUtils.property(thatLocator, "fixedUri", rhsFixedUri), lhsFixedUri, rhsFixedUri)) {
                return false;
            }
        }
        {
            Date lhsFixedDate;
            lhsFixedDate = this.getFixedDate();
            Date rhsFixedDate;
            rhsFixedDate = that.getFixedDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedDate", lhsFixedDate), LocatorUtils.property(thatLocator, "fixedDate", rhsFixedDate), lhsFixedDate, rhsFixedDate)) {
                return false;
            }
        }
        {
            DateTime lhsFixedDateTime;
            lhsFixedDateTime = this.getFixedDateTime();
            DateTime rhsFixedDateTime;
            rhsFixedDateTime = that.getFixedDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedDateTime", lhsFixedDateTime), LocatorUtils.property(thatLocator, "fixedDateTime", rhsFixedDateTime), lhsFixedDateTime, rhsFixedDateTime)) {
                return false;
            }
        }
        {
            Time lhsFixedTime;
            lhsFixedTime = this.getFixedTime();
            Time rhsFixedTime;
            rhsFixedTime = that.getFixedTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedTime", lhsFixedTime), LocatorUtils.property(thatLocator, "fixedTime", rhsFixedTime), lhsFixedTime, rhsFixedTime)) {
                return false;
            }
        }
        {
            Code lhsFixedCode;
            lhsFixedCode = this.getFixedCode();
            Code rhsFixedCode;
            rhsFixedCode = that.getFixedCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedCode", lhsFixedCode), LocatorUtils.property(thatLocator, "fixedCode", rhsFixedCode), lhsFixedCode, rhsFixedCode)) {
                return false;
            }
        }
        {
            Oid lhsFixedOid;
            lhsFixedOid = this.getFixedOid();
            Oid rhsFixedOid;
            rhsFixedOid = that.getFixedOid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedOid", lhsFixedOid), LocatorUtils.property(thatLocator, "fixedOid", rhsFixedOid), lhsFixedOid, rhsFixedOid)) {
                return false;
            }
        }
        {
            Uuid lhsFixedUuid;
            lhsFixedUuid = this.getFixedUuid();
            Uuid rhsFixedUuid;
            rhsFixedUuid = that.getFixedUuid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedUuid", lhsFixedUuid), LocatorUtils.property(thatLocator, "fixedUuid", rhsFixedUuid), lhsFixedUuid, rhsFixedUuid)) {
                return false;
            }
        }
        {
            Id lhsFixedId;
            lhsFixedId = this.getFixedId();
            Id rhsFixedId;
            rhsFixedId = that.getFixedId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedId", lhsFixedId), LocatorUtils.property(thatLocator, "fixedId", rhsFixedId), lhsFixedId, rhsFixedId)) {
                return false;
            }
        }
        {
            UnsignedInt lhsFixedUnsignedInt;
            lhsFixedUnsignedInt = this.getFixedUnsignedInt();
            UnsignedInt rhsFixedUnsignedInt;
            rhsFixedUnsignedInt = that.getFixedUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedUnsignedInt", lhsFixedUnsignedInt), LocatorUtils.property(thatLocator, "fixedUnsignedInt", rhsFixedUnsignedInt), lhsFixedUnsignedInt, rhsFixedUnsignedInt)) {
                return false;
            }
        }
        {
            PositiveInt lhsFixedPositiveInt;
            lhsFixedPositiveInt = this.getFixedPositiveInt();
            PositiveInt rhsFixedPositiveInt;
            rhsFixedPositiveInt = that.getFixedPositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedPositiveInt", lhsFixedPositiveInt), LocatorUtils.property(thatLocator, "fixedPositiveInt", rhsFixedPositiveInt), lhsFixedPositiveInt, rhsFixedPositiveInt)) {
                return false;
            }
        }
        {
            Markdown lhsFixedMarkdown;
            lhsFixedMarkdown = this.getFixedMarkdown();
            Markdown rhsFixedMarkdown;
            rhsFixedMarkdown = that.getFixedMarkdown();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedMarkdown", lhsFixedMarkdown), LocatorUtils.property(thatLocator, "fixedMarkdown", rhsFixedMarkdown), lhsFixedMarkdown, rhsFixedMarkdown)) {
                return false;
            }
        }
        {
            Annotation lhsFixedAnnotation;
            lhsFixedAnnotation = this.getFixedAnnotation();
            Annotation rhsFixedAnnotation;
            rhsFixedAnnotation = that.getFixedAnnotation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedAnnotation", lhsFixedAnnotation), LocatorUtils.property(thatLocator, "fixedAnnotation", rhsFixedAnnotation), lhsFixedAnnotation, rhsFixedAnnotation)) {
                return false;
            }
        }
        {
            Attachment lhsFixedAttachment;
            lhsFixedAttachment = this.getFixedAttachment();
            Attachment rhsFixedAttachment;
            rhsFixedAttachment = that.getFixedAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedAttachment", lhsFixedAttachment), LocatorUtils.property(thatLocator, "fixedAttachment", rhsFixedAttachment), lhsFixedAttachment, rhsFixedAttachment)) {
                return false;
            }
        }
        {
            Identifier lhsFixedIdentifier;
            lhsFixedIdentifier = this.getFixedIdentifier();
            Identifier rhsFixedIdentifier;
            rhsFixedIdentifier = that.getFixedIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedIdentifier", lhsFixedIdentifier), LocatorUtils.property(thatLocator, "fixedIdentifier", rhsFixedIdentifier), lhsFixedIdentifier, rhsFixedIdentifier)) {
                return false;
            }
        }
        {
            CodeableConcept lhsFixedCodeableConcept;
            lhsFixedCodeableConcept = this.getFixedCodeableConcept();
            CodeableConcept rhsFixedCodeableConcept;
            rhsFixedCodeableConcept = that.getFixedCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedCodeableConcept", lhsFixedCodeableConcept), LocatorUtils.property(thatLocator, "fixedCodeableConcept", rhsFixedCodeableConcept), lhsFixedCodeableConcept, rhsFixedCodeableConcept)) {
                return false;
            }
        }
        {
            Coding lhsFixedCoding;
            lhsFixedCoding = this.getFixedCoding();
            Coding rhsFixedCoding;
            rhsFixedCoding = that.getFixedCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedCoding", lhsFixedCoding), LocatorUtils.property(thatLocator, "fixedCoding", rhsFixedCoding), lhsFixedCoding, rhsFixedCoding)) {
                return false;
            }
        }
        {
            Quantity lhsFixedQuantity;
            lhsFixedQuantity = this.getFixedQuantity();
            Quantity rhsFixedQuantity;
            rhsFixedQuantity = that.getFixedQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedQuantity", lhsFixedQuantity), LocatorUtils.property(thatLocator, "fixedQuantity", rhsFixedQuantity), lhsFixedQuantity, rhsFixedQuantity)) {
                return false;
            }
        }
        {
            Range lhsFixedRange;
            lhsFixedRange = this.getFixedRange();
            Range rhsFixedRange;
            rhsFixedRange = that.getFixedRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedRange", lhsFixedRange), LocatorUtils.property(thatLocator, "fixedRange", rhsFixedRange), lhsFixedRange, rhsFixedRange)) {
                return false;
            }
        }
        {
            Period lhsFixedPeriod;
            lhsFixedPeriod = this.getFixedPeriod();
            Period rhsFixedPeriod;
            rhsFixedPeriod = that.getFixedPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedPeriod", lhsFixedPeriod), LocatorUtils.property(thatLocator, "fixedPeriod", rhsFixedPeriod), lhsFixedPeriod, rhsFixedPeriod)) {
                return false;
            }
        }
        {
            Ratio lhsFixedRatio;
            lhsFixedRatio = this.getFixedRatio();
            Ratio rhsFixedRatio;
            rhsFixedRatio = that.getFixedRatio();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedRatio", lhsFixedRatio), LocatorUtils.property(thatLocator, "fixedRatio", rhsFixedRatio), lhsFixedRatio, rhsFixedRatio)) {
                return false;
            }
        }
        {
            Reference lhsFixedReference;
            lhsFixedReference = this.getFixedReference();
            Reference rhsFixedReference;
            rhsFixedReference = that.getFixedReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedReference", lhsFixedReference), LocatorUtils.property(thatLocator, "fixedReference", rhsFixedReference), lhsFixedReference, rhsFixedReference)) {
                return false;
            }
        }
        {
            SampledData lhsFixedSampledData;
            lhsFixedSampledData = this.getFixedSampledData();
            SampledData rhsFixedSampledData;
            rhsFixedSampledData = that.getFixedSampledData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedSampledData", lhsFixedSampledData), LocatorUtils.property(thatLocator, "fixedSampledData", rhsFixedSampledData), lhsFixedSampledData, rhsFixedSampledData)) {
                return false;
            }
        }
        {
            Signature lhsFixedSignature;
            lhsFixedSignature = this.getFixedSignature();
            Signature rhsFixedSignature;
            rhsFixedSignature = that.getFixedSignature();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedSignature", lhsFixedSignature), LocatorUtils.property(thatLocator, "fixedSignature", rhsFixedSignature), lhsFixedSignature, rhsFixedSignature)) {
                return false;
            }
        }
        {
            HumanName lhsFixedHumanName;
            lhsFixedHumanName = this.getFixedHumanName();
            HumanName rhsFixedHumanName;
            rhsFixedHumanName = that.getFixedHumanName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedHumanName", lhsFixedHumanName), LocatorUtils.property(thatLocator, "fixedHumanName", rhsFixedHumanName), lhsFixedHumanName, rhsFixedHumanName)) {
                return false;
            }
        }
        {
            Address lhsFixedAddress;
            lhsFixedAddress = this.getFixedAddress();
            Address rhsFixedAddress;
            rhsFixedAddress = that.getFixedAddress();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedAddress", lhsFixedAddress), LocatorUtils.property(thatLocator, "fixedAddress", rhsFixedAddress), lhsFixedAddress, rhsFixedAddress)) {
                return false;
            }
        }
        {
            ContactPoint lhsFixedContactPoint;
            lhsFixedContactPoint = this.getFixedContactPoint();
            ContactPoint rhsFixedContactPoint;
            rhsFixedContactPoint = that.getFixedContactPoint();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedContactPoint", lhsFixedContactPoint), LocatorUtils.property(thatLocator, "fixedContactPoint", rhsFixedContactPoint), lhsFixedContactPoint, rhsFixedContactPoint)) {
                return false;
            }
        }
        {
            Timing lhsFixedTiming;
            lhsFixedTiming = this.getFixedTiming();
            Timing rhsFixedTiming;
            rhsFixedTiming = that.getFixedTiming();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedTiming", lhsFixedTiming), LocatorUtils.property(thatLocator, "fixedTiming", rhsFixedTiming), lhsFixedTiming, rhsFixedTiming)) {
                return false;
            }
        }
        {
            Meta lhsFixedMeta;
            lhsFixedMeta = this.getFixedMeta();
            Meta rhsFixedMeta;
            rhsFixedMeta = that.getFixedMeta();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "fixedMeta", lhsFixedMeta), LocatorUtils.property(thatLocator, "fixedMeta", rhsFixedMeta), lhsFixedMeta, rhsFixedMeta)) {
                return false;
            }
        }
        {
            Boolean lhsPatternBoolean;
            lhsPatternBoolean = this.getPatternBoolean();
            Boolean rhsPatternBoolean;
            rhsPatternBoolean = that.getPatternBoolean();
            // The pattern comparisons begin here. A pattern on one side and an equal fixed value
            // on the other still make the objects unequal.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternBoolean", lhsPatternBoolean), LocatorUtils.property(thatLocator, "patternBoolean", rhsPatternBoolean), lhsPatternBoolean, rhsPatternBoolean)) {
                return false;
            }
        }
        {
            Integer lhsPatternInteger;
            lhsPatternInteger = this.getPatternInteger();
            Integer rhsPatternInteger;
            rhsPatternInteger = that.getPatternInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternInteger", lhsPatternInteger), LocatorUtils.property(thatLocator, "patternInteger", rhsPatternInteger), lhsPatternInteger, rhsPatternInteger)) {
                return false;
            }
        }
        {
            Decimal lhsPatternDecimal;
            lhsPatternDecimal = this.getPatternDecimal();
            Decimal rhsPatternDecimal;
            rhsPatternDecimal = that.getPatternDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternDecimal", lhsPatternDecimal), LocatorUtils.property(thatLocator, "patternDecimal", rhsPatternDecimal), lhsPatternDecimal, rhsPatternDecimal)) {
                return false;
            }
        }
        {
            Base64Binary lhsPatternBase64Binary;
            lhsPatternBase64Binary = this.getPatternBase64Binary();
            Base64Binary rhsPatternBase64Binary;
            rhsPatternBase64Binary = that.getPatternBase64Binary();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternBase64Binary", lhsPatternBase64Binary), LocatorUtils.property(thatLocator, "patternBase64Binary", rhsPatternBase64Binary), lhsPatternBase64Binary, rhsPatternBase64Binary)) {
                return false;
            }
        }
        {
            Instant lhsPatternInstant;
            lhsPatternInstant = this.getPatternInstant();
            Instant rhsPatternInstant;
            rhsPatternInstant = that.getPatternInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternInstant", lhsPatternInstant), LocatorUtils.property(thatLocator, "patternInstant", rhsPatternInstant), lhsPatternInstant, rhsPatternInstant)) {
                return false;
            }
        }
        {
            String lhsPatternString;
            lhsPatternString = this.getPatternString();
            String rhsPatternString;
            rhsPatternString = that.getPatternString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternString", lhsPatternString), LocatorUtils.property(thatLocator, "patternString", rhsPatternString), lhsPatternString, rhsPatternString)) {
                return false;
            }
        }
        {
            Uri lhsPatternUri;
            lhsPatternUri = this.getPatternUri();
            Uri rhsPatternUri;
            rhsPatternUri = that.getPatternUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternUri", lhsPatternUri), LocatorUtils.property(thatLocator, "patternUri", rhsPatternUri), lhsPatternUri, rhsPatternUri)) {
                return false;
            }
        }
        {
            Date lhsPatternDate;
            lhsPatternDate = this.getPatternDate();
            Date rhsPatternDate;
            rhsPatternDate = that.getPatternDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternDate", lhsPatternDate), LocatorUtils.property(thatLocator, "patternDate", rhsPatternDate), lhsPatternDate, rhsPatternDate)) {
                return false;
            }
        }
        {
            DateTime lhsPatternDateTime;
            lhsPatternDateTime = this.getPatternDateTime();
            DateTime rhsPatternDateTime;
            rhsPatternDateTime = that.getPatternDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternDateTime", lhsPatternDateTime), LocatorUtils.property(thatLocator, "patternDateTime", rhsPatternDateTime), lhsPatternDateTime, rhsPatternDateTime)) {
                return false;
            }
        }
        {
            Time lhsPatternTime;
            lhsPatternTime = this.getPatternTime();
            Time rhsPatternTime;
            rhsPatternTime = that.getPatternTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternTime", lhsPatternTime), LocatorUtils.property(thatLocator, "patternTime", rhsPatternTime), lhsPatternTime, rhsPatternTime)) {
                return false;
            }
        }
        {
            Code lhsPatternCode;
            lhsPatternCode = this.getPatternCode();
            Code rhsPatternCode;
            rhsPatternCode = that.getPatternCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternCode", lhsPatternCode), LocatorUtils.property(thatLocator, "patternCode", rhsPatternCode), lhsPatternCode, rhsPatternCode)) {
                return false;
            }
        }
        {
            Oid lhsPatternOid;
            lhsPatternOid = this.getPatternOid();
            Oid rhsPatternOid;
            rhsPatternOid = that.getPatternOid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternOid", lhsPatternOid), LocatorUtils.property(thatLocator, "patternOid", rhsPatternOid), lhsPatternOid, rhsPatternOid)) {
                return false;
            }
        }
        {
            Uuid lhsPatternUuid;
            lhsPatternUuid = this.getPatternUuid();
            Uuid rhsPatternUuid;
            rhsPatternUuid = that.getPatternUuid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternUuid", lhsPatternUuid), LocatorUtils.property(thatLocator, "patternUuid", rhsPatternUuid), lhsPatternUuid, rhsPatternUuid)) {
                return false;
            }
        }
        {
            Id lhsPatternId;
            lhsPatternId = this.getPatternId();
            Id rhsPatternId;
            rhsPatternId = that.getPatternId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternId", lhsPatternId), LocatorUtils.property(thatLocator, "patternId", rhsPatternId), lhsPatternId, rhsPatternId)) {
                return false;
            }
        }
        {
            UnsignedInt lhsPatternUnsignedInt;
            lhsPatternUnsignedInt = this.getPatternUnsignedInt();
            UnsignedInt rhsPatternUnsignedInt;
            rhsPatternUnsignedInt = that.getPatternUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternUnsignedInt", lhsPatternUnsignedInt), LocatorUtils.property(thatLocator, "patternUnsignedInt", rhsPatternUnsignedInt), lhsPatternUnsignedInt, rhsPatternUnsignedInt)) {
                return false;
            }
        }
        {
            PositiveInt lhsPatternPositiveInt;
            lhsPatternPositiveInt = this.getPatternPositiveInt();
            PositiveInt rhsPatternPositiveInt;
            rhsPatternPositiveInt = that.getPatternPositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternPositiveInt", lhsPatternPositiveInt), LocatorUtils.property(thatLocator, "patternPositiveInt", rhsPatternPositiveInt), lhsPatternPositiveInt, rhsPatternPositiveInt)) {
                return false;
            }
        }
        {
            Markdown lhsPatternMarkdown;
            lhsPatternMarkdown = this.getPatternMarkdown();
            Markdown rhsPatternMarkdown;
            rhsPatternMarkdown = that.getPatternMarkdown();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternMarkdown", lhsPatternMarkdown), LocatorUtils.property(thatLocator, "patternMarkdown", rhsPatternMarkdown), lhsPatternMarkdown, rhsPatternMarkdown)) {
                return false;
            }
        }
        {
            Annotation lhsPatternAnnotation;
            lhsPatternAnnotation = this.getPatternAnnotation();
            Annotation rhsPatternAnnotation;
            rhsPatternAnnotation = that.getPatternAnnotation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternAnnotation", lhsPatternAnnotation), LocatorUtils.property(thatLocator, "patternAnnotation", rhsPatternAnnotation), lhsPatternAnnotation, rhsPatternAnnotation)) {
                return false;
            }
        }
        {
            Attachment lhsPatternAttachment;
            lhsPatternAttachment = this.getPatternAttachment();
            Attachment rhsPatternAttachment;
            rhsPatternAttachment = that.getPatternAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternAttachment", lhsPatternAttachment), LocatorUtils.property(thatLocator, "patternAttachment", rhsPatternAttachment), lhsPatternAttachment, rhsPatternAttachment)) {
                return false;
            }
        }
        {
            Identifier lhsPatternIdentifier;
            lhsPatternIdentifier = this.getPatternIdentifier();
            Identifier rhsPatternIdentifier;
            rhsPatternIdentifier = that.getPatternIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternIdentifier", lhsPatternIdentifier), LocatorUtils.property(thatLocator, "patternIdentifier", rhsPatternIdentifier), lhsPatternIdentifier, rhsPatternIdentifier)) {
                return false;
            }
        }
        {
            CodeableConcept lhsPatternCodeableConcept;
            lhsPatternCodeableConcept = this.getPatternCodeableConcept();
            CodeableConcept rhsPatternCodeableConcept;
            rhsPatternCodeableConcept = that.getPatternCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternCodeableConcept", lhsPatternCodeableConcept), LocatorUtils.property(thatLocator, "patternCodeableConcept", rhsPatternCodeableConcept), lhsPatternCodeableConcept, rhsPatternCodeableConcept)) {
                return false;
            }
        }
        {
            Coding lhsPatternCoding;
            lhsPatternCoding = this.getPatternCoding();
            Coding rhsPatternCoding;
            rhsPatternCoding = that.getPatternCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternCoding", lhsPatternCoding), LocatorUtils.property(thatLocator, "patternCoding", rhsPatternCoding), lhsPatternCoding, rhsPatternCoding)) {
                return false;
            }
        }
        {
            Quantity lhsPatternQuantity;
            lhsPatternQuantity = this.getPatternQuantity();
            Quantity rhsPatternQuantity;
            rhsPatternQuantity = that.getPatternQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternQuantity", lhsPatternQuantity), LocatorUtils.property(thatLocator, "patternQuantity", rhsPatternQuantity), lhsPatternQuantity, rhsPatternQuantity)) {
                return false;
            }
        }
        {
            Range lhsPatternRange;
            lhsPatternRange = this.getPatternRange();
            Range rhsPatternRange;
            rhsPatternRange = that.getPatternRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternRange", lhsPatternRange), LocatorUtils.property(thatLocator, "patternRange", rhsPatternRange), lhsPatternRange, rhsPatternRange)) {
                return false;
            }
        }
        {
            Period lhsPatternPeriod;
            lhsPatternPeriod = this.getPatternPeriod();
            Period rhsPatternPeriod;
            rhsPatternPeriod = that.getPatternPeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternPeriod", lhsPatternPeriod), LocatorUtils.property(thatLocator, "patternPeriod", rhsPatternPeriod), lhsPatternPeriod, rhsPatternPeriod)) {
                return false;
            }
        }
        {
            Ratio lhsPatternRatio;
            lhsPatternRatio = this.getPatternRatio();
            Ratio rhsPatternRatio;
            rhsPatternRatio = that.getPatternRatio();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternRatio", lhsPatternRatio), LocatorUtils.property(thatLocator, "patternRatio", rhsPatternRatio), lhsPatternRatio, rhsPatternRatio)) {
                return false;
            }
        }
        {
            Reference lhsPatternReference;
            lhsPatternReference = this.getPatternReference();
            Reference rhsPatternReference;
            rhsPatternReference = that.getPatternReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternReference", lhsPatternReference), LocatorUtils.property(thatLocator, "patternReference", rhsPatternReference), lhsPatternReference, rhsPatternReference)) {
                return false;
            }
        }
        {
            SampledData lhsPatternSampledData;
            lhsPatternSampledData = this.getPatternSampledData();
            SampledData rhsPatternSampledData;
            rhsPatternSampledData = that.getPatternSampledData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternSampledData", lhsPatternSampledData), LocatorUtils.property(thatLocator, "patternSampledData", rhsPatternSampledData), lhsPatternSampledData, rhsPatternSampledData)) {
                return false;
            }
        }
        {
            Signature lhsPatternSignature;
            lhsPatternSignature = this.getPatternSignature();
            Signature rhsPatternSignature;
            rhsPatternSignature = that.getPatternSignature();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternSignature", lhsPatternSignature), LocatorUtils.property(thatLocator, "patternSignature", rhsPatternSignature), lhsPatternSignature, rhsPatternSignature)) {
                return false;
            }
        }
        {
            HumanName lhsPatternHumanName;
            lhsPatternHumanName = this.getPatternHumanName();
            HumanName rhsPatternHumanName;
            rhsPatternHumanName = that.getPatternHumanName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternHumanName", lhsPatternHumanName), LocatorUtils.property(thatLocator, "patternHumanName", rhsPatternHumanName), lhsPatternHumanName, rhsPatternHumanName)) {
                return false;
            }
        }
        {
            Address lhsPatternAddress;
            lhsPatternAddress = this.getPatternAddress();
            Address rhsPatternAddress;
            rhsPatternAddress = that.getPatternAddress();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternAddress", lhsPatternAddress), LocatorUtils.property(thatLocator, "patternAddress", rhsPatternAddress), lhsPatternAddress, rhsPatternAddress)) {
                return false;
            }
        }
        {
            ContactPoint lhsPatternContactPoint;
            lhsPatternContactPoint = this.getPatternContactPoint();
            ContactPoint rhsPatternContactPoint;
            rhsPatternContactPoint = that.getPatternContactPoint();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternContactPoint", lhsPatternContactPoint), LocatorUtils.property(thatLocator, "patternContactPoint", rhsPatternContactPoint), lhsPatternContactPoint, rhsPatternContactPoint)) {
                return false;
            }
        }
        {
            Timing lhsPatternTiming;
            lhsPatternTiming = this.getPatternTiming();
            Timing rhsPatternTiming;
            rhsPatternTiming = that.getPatternTiming();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternTiming", lhsPatternTiming), LocatorUtils.property(thatLocator, "patternTiming", rhsPatternTiming), lhsPatternTiming, rhsPatternTiming)) {
                return false;
            }
        }
        {
            Meta lhsPatternMeta;
            lhsPatternMeta = this.getPatternMeta();
            Meta rhsPatternMeta;
            rhsPatternMeta = that.getPatternMeta();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "patternMeta", lhsPatternMeta), LocatorUtils.property(thatLocator, "patternMeta", rhsPatternMeta), lhsPatternMeta, rhsPatternMeta)) {
                return false;
            }
        }
        {
            Boolean lhsExampleBoolean;
            lhsExampleBoolean = this.getExampleBoolean();
            Boolean rhsExampleBoolean;
            rhsExampleBoolean = that.getExampleBoolean();
            // The example comparisons begin here; as these are single values, an example differs
            // when either side lacks it.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleBoolean", lhsExampleBoolean), LocatorUtils.property(thatLocator, "exampleBoolean", rhsExampleBoolean), lhsExampleBoolean, rhsExampleBoolean)) {
                return false;
            }
        }
        {
            Integer lhsExampleInteger;
            lhsExampleInteger = this.getExampleInteger();
            Integer rhsExampleInteger;
            rhsExampleInteger = that.getExampleInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleInteger", lhsExampleInteger), LocatorUtils.property(thatLocator, "exampleInteger", rhsExampleInteger), lhsExampleInteger, rhsExampleInteger)) {
                return false;
            }
        }
        {
            Decimal lhsExampleDecimal;
            lhsExampleDecimal = this.getExampleDecimal();
            Decimal rhsExampleDecimal;
            rhsExampleDecimal = that.getExampleDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleDecimal", lhsExampleDecimal), LocatorUtils.property(thatLocator, "exampleDecimal", rhsExampleDecimal), lhsExampleDecimal, rhsExampleDecimal)) {
                return false;
            }
        }
        {
            Base64Binary lhsExampleBase64Binary;
            lhsExampleBase64Binary = this.getExampleBase64Binary();
            Base64Binary rhsExampleBase64Binary;
            rhsExampleBase64Binary = that.getExampleBase64Binary();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleBase64Binary", lhsExampleBase64Binary), LocatorUtils.property(thatLocator, "exampleBase64Binary", rhsExampleBase64Binary), lhsExampleBase64Binary, rhsExampleBase64Binary)) {
                return false;
            }
        }
        {
            Instant lhsExampleInstant;
            lhsExampleInstant = this.getExampleInstant();
            Instant rhsExampleInstant;
            rhsExampleInstant = that.getExampleInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleInstant", lhsExampleInstant), LocatorUtils.property(thatLocator, "exampleInstant", rhsExampleInstant), lhsExampleInstant, rhsExampleInstant)) {
                return false;
            }
        }
        {
            String lhsExampleString;
            lhsExampleString = this.getExampleString();
            String rhsExampleString;
            rhsExampleString = that.getExampleString();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleString", lhsExampleString), LocatorUtils.property(thatLocator, "exampleString", rhsExampleString), lhsExampleString, rhsExampleString)) {
                return false;
            }
        }
        {
            Uri lhsExampleUri;
            lhsExampleUri = this.getExampleUri();
            Uri rhsExampleUri;
            rhsExampleUri = that.getExampleUri();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleUri", lhsExampleUri), LocatorUtils.property(thatLocator, "exampleUri", rhsExampleUri), lhsExampleUri, rhsExampleUri)) {
                return false;
            }
        }
        {
            Date lhsExampleDate;
            lhsExampleDate = this.getExampleDate();
            Date rhsExampleDate;
            rhsExampleDate = that.getExampleDate();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleDate", lhsExampleDate), LocatorUtils.property(thatLocator, "exampleDate", rhsExampleDate), lhsExampleDate, rhsExampleDate)) {
                return false;
            }
        }
        {
            DateTime lhsExampleDateTime;
            lhsExampleDateTime = this.getExampleDateTime();
            DateTime rhsExampleDateTime;
            rhsExampleDateTime = that.getExampleDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleDateTime", lhsExampleDateTime), LocatorUtils.property(thatLocator, "exampleDateTime", rhsExampleDateTime), lhsExampleDateTime, rhsExampleDateTime)) {
                return false;
            }
        }
        {
            Time lhsExampleTime;
            lhsExampleTime = this.getExampleTime();
            Time rhsExampleTime;
            rhsExampleTime = that.getExampleTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleTime", lhsExampleTime), LocatorUtils.property(thatLocator, "exampleTime", rhsExampleTime), lhsExampleTime, rhsExampleTime)) {
                return false;
            }
        }
        {
            Code lhsExampleCode;
            lhsExampleCode = this.getExampleCode();
            Code rhsExampleCode;
            rhsExampleCode = that.getExampleCode();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleCode", lhsExampleCode), LocatorUtils.property(thatLocator, "exampleCode", rhsExampleCode), lhsExampleCode, rhsExampleCode)) {
                return false;
            }
        }
        {
            Oid lhsExampleOid;
            lhsExampleOid = this.getExampleOid();
            Oid rhsExampleOid;
            rhsExampleOid = that.getExampleOid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleOid", lhsExampleOid), LocatorUtils.property(thatLocator, "exampleOid", rhsExampleOid), lhsExampleOid, rhsExampleOid)) {
                return false;
            }
        }
        {
            Uuid lhsExampleUuid;
            lhsExampleUuid = this.getExampleUuid();
            Uuid rhsExampleUuid;
            rhsExampleUuid = that.getExampleUuid();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleUuid", lhsExampleUuid), LocatorUtils.property(thatLocator, "exampleUuid", rhsExampleUuid), lhsExampleUuid, rhsExampleUuid)) {
                return false;
            }
        }
        {
            Id lhsExampleId;
            lhsExampleId = this.getExampleId();
            Id rhsExampleId;
            rhsExampleId = that.getExampleId();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleId", lhsExampleId), LocatorUtils.property(thatLocator, "exampleId", rhsExampleId), lhsExampleId, rhsExampleId)) {
                return false;
            }
        }
        {
            UnsignedInt lhsExampleUnsignedInt;
            lhsExampleUnsignedInt = this.getExampleUnsignedInt();
            UnsignedInt rhsExampleUnsignedInt;
            rhsExampleUnsignedInt = that.getExampleUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleUnsignedInt", lhsExampleUnsignedInt), LocatorUtils.property(thatLocator, "exampleUnsignedInt", rhsExampleUnsignedInt), lhsExampleUnsignedInt, rhsExampleUnsignedInt)) {
                return false;
            }
        }
        {
            PositiveInt lhsExamplePositiveInt;
            lhsExamplePositiveInt = this.getExamplePositiveInt();
            PositiveInt rhsExamplePositiveInt;
            rhsExamplePositiveInt = that.getExamplePositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "examplePositiveInt", lhsExamplePositiveInt), LocatorUtils.property(thatLocator, "examplePositiveInt", rhsExamplePositiveInt), lhsExamplePositiveInt, rhsExamplePositiveInt)) {
                return false;
            }
        }
        {
            Markdown lhsExampleMarkdown;
            lhsExampleMarkdown = this.getExampleMarkdown();
            Markdown rhsExampleMarkdown;
            rhsExampleMarkdown = that.getExampleMarkdown();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleMarkdown", lhsExampleMarkdown), LocatorUtils.property(thatLocator, "exampleMarkdown", rhsExampleMarkdown), lhsExampleMarkdown, rhsExampleMarkdown)) {
                return false;
            }
        }
        {
            Annotation lhsExampleAnnotation;
            lhsExampleAnnotation = this.getExampleAnnotation();
            Annotation rhsExampleAnnotation;
            rhsExampleAnnotation = that.getExampleAnnotation();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleAnnotation", lhsExampleAnnotation), LocatorUtils.property(thatLocator, "exampleAnnotation", rhsExampleAnnotation), lhsExampleAnnotation, rhsExampleAnnotation)) {
                return false;
            }
        }
        {
            Attachment lhsExampleAttachment;
            lhsExampleAttachment = this.getExampleAttachment();
            Attachment rhsExampleAttachment;
            rhsExampleAttachment = that.getExampleAttachment();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleAttachment", lhsExampleAttachment), LocatorUtils.property(thatLocator, "exampleAttachment", rhsExampleAttachment), lhsExampleAttachment, rhsExampleAttachment)) {
                return false;
            }
        }
        {
            Identifier lhsExampleIdentifier;
            lhsExampleIdentifier = this.getExampleIdentifier();
            Identifier rhsExampleIdentifier;
            rhsExampleIdentifier = that.getExampleIdentifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleIdentifier", lhsExampleIdentifier), LocatorUtils.property(thatLocator, "exampleIdentifier", rhsExampleIdentifier), lhsExampleIdentifier, rhsExampleIdentifier)) {
                return false;
            }
        }
        {
            CodeableConcept lhsExampleCodeableConcept;
            lhsExampleCodeableConcept = this.getExampleCodeableConcept();
            CodeableConcept rhsExampleCodeableConcept;
            rhsExampleCodeableConcept = that.getExampleCodeableConcept();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleCodeableConcept", lhsExampleCodeableConcept), LocatorUtils.property(thatLocator, "exampleCodeableConcept", rhsExampleCodeableConcept), lhsExampleCodeableConcept, rhsExampleCodeableConcept)) {
                return false;
            }
        }
        {
            Coding lhsExampleCoding;
            lhsExampleCoding = this.getExampleCoding();
            Coding rhsExampleCoding;
            rhsExampleCoding = that.getExampleCoding();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleCoding", lhsExampleCoding), LocatorUtils.property(thatLocator, "exampleCoding", rhsExampleCoding), lhsExampleCoding, rhsExampleCoding)) {
                return false;
            }
        }
        {
            Quantity lhsExampleQuantity;
            lhsExampleQuantity = this.getExampleQuantity();
            Quantity rhsExampleQuantity;
            rhsExampleQuantity = that.getExampleQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleQuantity", lhsExampleQuantity), LocatorUtils.property(thatLocator, "exampleQuantity", rhsExampleQuantity), lhsExampleQuantity, rhsExampleQuantity)) {
                return false;
            }
        }
        {
            Range lhsExampleRange;
            lhsExampleRange = this.getExampleRange();
            Range rhsExampleRange;
            rhsExampleRange = that.getExampleRange();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleRange", lhsExampleRange), LocatorUtils.property(thatLocator, "exampleRange", rhsExampleRange), lhsExampleRange, rhsExampleRange)) {
                return false;
            }
        }
        {
            Period lhsExamplePeriod;
            lhsExamplePeriod = this.getExamplePeriod();
            Period rhsExamplePeriod;
            rhsExamplePeriod = that.getExamplePeriod();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "examplePeriod", lhsExamplePeriod), LocatorUtils.property(thatLocator, "examplePeriod", rhsExamplePeriod), lhsExamplePeriod, rhsExamplePeriod)) {
                return false;
            }
        }
        {
            Ratio lhsExampleRatio;
            lhsExampleRatio = this.getExampleRatio();
            Ratio rhsExampleRatio;
            rhsExampleRatio = that.getExampleRatio();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleRatio", lhsExampleRatio), LocatorUtils.property(thatLocator, "exampleRatio", rhsExampleRatio), lhsExampleRatio, rhsExampleRatio)) {
                return false;
            }
        }
        {
            Reference lhsExampleReference;
            lhsExampleReference = this.getExampleReference();
            Reference rhsExampleReference;
            rhsExampleReference = that.getExampleReference();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleReference", lhsExampleReference), LocatorUtils.property(thatLocator, "exampleReference", rhsExampleReference), lhsExampleReference, rhsExampleReference)) {
                return false;
            }
        }
        {
            SampledData lhsExampleSampledData;
            lhsExampleSampledData = this.getExampleSampledData();
            SampledData rhsExampleSampledData;
            rhsExampleSampledData = that.getExampleSampledData();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleSampledData", lhsExampleSampledData), LocatorUtils.property(thatLocator, "exampleSampledData", rhsExampleSampledData), lhsExampleSampledData, rhsExampleSampledData)) {
                return false;
            }
        }
        {
            Signature lhsExampleSignature;
            lhsExampleSignature = this.getExampleSignature();
            Signature rhsExampleSignature;
            rhsExampleSignature = that.getExampleSignature();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleSignature", lhsExampleSignature), LocatorUtils.property(thatLocator, "exampleSignature", rhsExampleSignature), lhsExampleSignature, rhsExampleSignature)) {
                return false;
            }
        }
        {
            HumanName lhsExampleHumanName;
            lhsExampleHumanName = this.getExampleHumanName();
            HumanName rhsExampleHumanName;
            rhsExampleHumanName = that.getExampleHumanName();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleHumanName", lhsExampleHumanName), LocatorUtils.property(thatLocator, "exampleHumanName", rhsExampleHumanName), lhsExampleHumanName, rhsExampleHumanName)) {
                return false;
            }
        }
        {
            Address lhsExampleAddress;
            lhsExampleAddress = this.getExampleAddress();
            Address rhsExampleAddress;
            rhsExampleAddress = that.getExampleAddress();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleAddress", lhsExampleAddress), LocatorUtils.property(thatLocator, "exampleAddress", rhsExampleAddress), lhsExampleAddress, rhsExampleAddress)) {
                return false;
            }
        }
        {
            ContactPoint lhsExampleContactPoint;
            lhsExampleContactPoint = this.getExampleContactPoint();
            ContactPoint rhsExampleContactPoint;
            rhsExampleContactPoint = that.getExampleContactPoint();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleContactPoint", lhsExampleContactPoint), LocatorUtils.property(thatLocator, "exampleContactPoint", rhsExampleContactPoint), lhsExampleContactPoint, rhsExampleContactPoint)) {
                return false;
            }
        }
        {
            Timing lhsExampleTiming;
            lhsExampleTiming = this.getExampleTiming();
            Timing rhsExampleTiming;
            rhsExampleTiming = that.getExampleTiming();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleTiming", lhsExampleTiming), LocatorUtils.property(thatLocator, "exampleTiming", rhsExampleTiming), lhsExampleTiming, rhsExampleTiming)) {
                return false;
            }
        }
        {
            Meta lhsExampleMeta;
            lhsExampleMeta = this.getExampleMeta();
            Meta rhsExampleMeta;
            rhsExampleMeta = that.getExampleMeta();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "exampleMeta", lhsExampleMeta), LocatorUtils.property(thatLocator, "exampleMeta", rhsExampleMeta), lhsExampleMeta, rhsExampleMeta)) {
                return false;
            }
        }
        {
            Date lhsMinValueDate;
            lhsMinValueDate = this.getMinValueDate();
            Date rhsMinValueDate;
            rhsMinValueDate = that.getMinValueDate();
            // The bound comparisons: nine minValue fields, then nine maxValue fields.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueDate", lhsMinValueDate), LocatorUtils.property(thatLocator, "minValueDate", rhsMinValueDate), lhsMinValueDate, rhsMinValueDate)) {
                return false;
            }
        }
        {
            DateTime lhsMinValueDateTime;
            lhsMinValueDateTime = this.getMinValueDateTime();
            DateTime rhsMinValueDateTime;
            rhsMinValueDateTime = that.getMinValueDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueDateTime", lhsMinValueDateTime), LocatorUtils.property(thatLocator, "minValueDateTime", rhsMinValueDateTime), lhsMinValueDateTime, rhsMinValueDateTime)) {
                return false;
            }
        }
        {
            Instant lhsMinValueInstant;
            lhsMinValueInstant = this.getMinValueInstant();
            Instant rhsMinValueInstant;
            rhsMinValueInstant = that.getMinValueInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueInstant", lhsMinValueInstant), LocatorUtils.property(thatLocator, "minValueInstant", rhsMinValueInstant), lhsMinValueInstant, rhsMinValueInstant)) {
                return false;
            }
        }
        {
            Time lhsMinValueTime;
            lhsMinValueTime = this.getMinValueTime();
            Time rhsMinValueTime;
            rhsMinValueTime = that.getMinValueTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueTime", lhsMinValueTime), LocatorUtils.property(thatLocator, "minValueTime", rhsMinValueTime), lhsMinValueTime, rhsMinValueTime)) {
                return false;
            }
        }
        {
            Decimal lhsMinValueDecimal;
            lhsMinValueDecimal = this.getMinValueDecimal();
            Decimal rhsMinValueDecimal;
            rhsMinValueDecimal = that.getMinValueDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueDecimal", lhsMinValueDecimal), LocatorUtils.property(thatLocator, "minValueDecimal", rhsMinValueDecimal), lhsMinValueDecimal, rhsMinValueDecimal)) {
                return false;
            }
        }
        {
            Integer lhsMinValueInteger;
            lhsMinValueInteger = this.getMinValueInteger();
            Integer rhsMinValueInteger;
            rhsMinValueInteger = that.getMinValueInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueInteger", lhsMinValueInteger), LocatorUtils.property(thatLocator, "minValueInteger", rhsMinValueInteger), lhsMinValueInteger, rhsMinValueInteger)) {
                return false;
            }
        }
        {
            PositiveInt lhsMinValuePositiveInt;
            lhsMinValuePositiveInt = this.getMinValuePositiveInt();
            PositiveInt rhsMinValuePositiveInt;
            rhsMinValuePositiveInt = that.getMinValuePositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValuePositiveInt", lhsMinValuePositiveInt), LocatorUtils.property(thatLocator, "minValuePositiveInt", rhsMinValuePositiveInt), lhsMinValuePositiveInt, rhsMinValuePositiveInt)) {
                return false;
            }
        }
        {
            UnsignedInt lhsMinValueUnsignedInt;
            lhsMinValueUnsignedInt = this.getMinValueUnsignedInt();
            UnsignedInt rhsMinValueUnsignedInt;
            rhsMinValueUnsignedInt = that.getMinValueUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueUnsignedInt", lhsMinValueUnsignedInt), LocatorUtils.property(thatLocator, "minValueUnsignedInt", rhsMinValueUnsignedInt), lhsMinValueUnsignedInt, rhsMinValueUnsignedInt)) {
                return false;
            }
        }
        {
            Quantity lhsMinValueQuantity;
            lhsMinValueQuantity = this.getMinValueQuantity();
            Quantity rhsMinValueQuantity;
            rhsMinValueQuantity = that.getMinValueQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "minValueQuantity", lhsMinValueQuantity), LocatorUtils.property(thatLocator, "minValueQuantity", rhsMinValueQuantity), lhsMinValueQuantity, rhsMinValueQuantity)) {
                return false;
            }
        }
        {
            Date lhsMaxValueDate;
            lhsMaxValueDate = this.getMaxValueDate();
            Date rhsMaxValueDate;
            rhsMaxValueDate = that.getMaxValueDate();
            // The maxValue comparisons, covering the same nine types.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueDate", lhsMaxValueDate), LocatorUtils.property(thatLocator, "maxValueDate", rhsMaxValueDate), lhsMaxValueDate, rhsMaxValueDate)) {
                return false;
            }
        }
        {
            DateTime lhsMaxValueDateTime;
            lhsMaxValueDateTime = this.getMaxValueDateTime();
            DateTime rhsMaxValueDateTime;
            rhsMaxValueDateTime = that.getMaxValueDateTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueDateTime", lhsMaxValueDateTime), LocatorUtils.property(thatLocator, "maxValueDateTime", rhsMaxValueDateTime), lhsMaxValueDateTime, rhsMaxValueDateTime)) {
                return false;
            }
        }
        {
            Instant lhsMaxValueInstant;
            lhsMaxValueInstant = this.getMaxValueInstant();
            Instant rhsMaxValueInstant;
            rhsMaxValueInstant = that.getMaxValueInstant();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueInstant", lhsMaxValueInstant), LocatorUtils.property(thatLocator, "maxValueInstant", rhsMaxValueInstant), lhsMaxValueInstant, rhsMaxValueInstant)) {
                return false;
            }
        }
        {
            Time lhsMaxValueTime;
            lhsMaxValueTime = this.getMaxValueTime();
            Time rhsMaxValueTime;
            rhsMaxValueTime = that.getMaxValueTime();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueTime", lhsMaxValueTime), LocatorUtils.property(thatLocator, "maxValueTime", rhsMaxValueTime), lhsMaxValueTime, rhsMaxValueTime)) {
                return false;
            }
        }
        {
            Decimal lhsMaxValueDecimal;
            lhsMaxValueDecimal = this.getMaxValueDecimal();
            Decimal rhsMaxValueDecimal;
            rhsMaxValueDecimal = that.getMaxValueDecimal();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueDecimal", lhsMaxValueDecimal), LocatorUtils.property(thatLocator, "maxValueDecimal", rhsMaxValueDecimal), lhsMaxValueDecimal, rhsMaxValueDecimal)) {
                return false;
            }
        }
        {
            Integer lhsMaxValueInteger;
            lhsMaxValueInteger = this.getMaxValueInteger();
            Integer rhsMaxValueInteger;
            rhsMaxValueInteger = that.getMaxValueInteger();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueInteger", lhsMaxValueInteger), LocatorUtils.property(thatLocator, "maxValueInteger", rhsMaxValueInteger), lhsMaxValueInteger, rhsMaxValueInteger)) {
                return false;
            }
        }
        {
            PositiveInt lhsMaxValuePositiveInt;
            lhsMaxValuePositiveInt = this.getMaxValuePositiveInt();
            PositiveInt rhsMaxValuePositiveInt;
            rhsMaxValuePositiveInt = that.getMaxValuePositiveInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValuePositiveInt", lhsMaxValuePositiveInt), LocatorUtils.property(thatLocator, "maxValuePositiveInt", rhsMaxValuePositiveInt), lhsMaxValuePositiveInt, rhsMaxValuePositiveInt)) {
                return false;
            }
        }
        {
            UnsignedInt lhsMaxValueUnsignedInt;
            lhsMaxValueUnsignedInt = this.getMaxValueUnsignedInt();
            UnsignedInt rhsMaxValueUnsignedInt;
            rhsMaxValueUnsignedInt = that.getMaxValueUnsignedInt();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueUnsignedInt", lhsMaxValueUnsignedInt), LocatorUtils.property(thatLocator, "maxValueUnsignedInt", rhsMaxValueUnsignedInt), lhsMaxValueUnsignedInt, rhsMaxValueUnsignedInt)) {
                return false;
            }
        }
        {
            Quantity lhsMaxValueQuantity;
            lhsMaxValueQuantity = this.getMaxValueQuantity();
            Quantity rhsMaxValueQuantity;
            rhsMaxValueQuantity = that.getMaxValueQuantity();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxValueQuantity", lhsMaxValueQuantity), LocatorUtils.property(thatLocator, "maxValueQuantity", rhsMaxValueQuantity), lhsMaxValueQuantity, rhsMaxValueQuantity)) {
                return false;
            }
        }
        {
            Integer lhsMaxLength;
            lhsMaxLength = this.getMaxLength();
            Integer rhsMaxLength;
            rhsMaxLength = that.getMaxLength();
            // maxLength is compared as stored.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "maxLength", lhsMaxLength), LocatorUtils.property(thatLocator, "maxLength", rhsMaxLength), lhsMaxLength, rhsMaxLength)) {
                return false;
            }
        }
        {
            java.util.List<Id> lhsCondition;
            // condition: an empty list is treated as missing.
            lhsCondition = ((this.condition!= null)&&(!this.condition.isEmpty()))?this.getCondition():null;
            java.util.List<Id> rhsCondition;
            rhsCondition = ((that.condition!= null)&&(!that.condition.isEmpty()))?that.getCondition():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "condition", lhsCondition), LocatorUtils.property(thatLocator, "condition", rhsCondition), lhsCondition, rhsCondition)) {
                return false;
            }
        }
        {
            java.util.List<ElementDefinitionConstraint> lhsConstraint;
            // constraint: an empty list is treated as missing, and the field is read directly so
            // that comparing creates no list.
            lhsConstraint = ((this.constraint!= null)&&(!this.constraint.isEmpty()))?this.getConstraint():null;
            java.util.List<ElementDefinitionConstraint> rhsConstraint;
            rhsConstraint = ((that.constraint!= null)&&(!that.constraint.isEmpty()))?that.getConstraint():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "constraint", lhsConstraint), LocatorUtils.property(thatLocator, "constraint", rhsConstraint), lhsConstraint, rhsConstraint)) {
                return false;
            }
        }
        {
            Boolean lhsMustSupport;
            lhsMustSupport = this.getMustSupport();
            Boolean rhsMustSupport;
            rhsMustSupport = that.getMustSupport();
            // The three flags are compared as stored; an unset flag on one side and an explicit
            // value on the other are not merged.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "mustSupport", lhsMustSupport), LocatorUtils.property(thatLocator, "mustSupport", rhsMustSupport), lhsMustSupport, rhsMustSupport)) {
                return false;
            }
        }
        {
            Boolean lhsIsModifier;
            lhsIsModifier = this.getIsModifier();
            Boolean rhsIsModifier;
            rhsIsModifier = that.getIsModifier();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "isModifier", lhsIsModifier), LocatorUtils.property(thatLocator, "isModifier", rhsIsModifier), lhsIsModifier, rhsIsModifier)) {
                return false;
            }
        }
        {
            Boolean lhsIsSummary;
            lhsIsSummary = this.getIsSummary();
            Boolean rhsIsSummary;
            rhsIsSummary = that.getIsSummary();
            if (!strategy.equals(LocatorUtils.property(thisLocator, "isSummary", lhsIsSummary), LocatorUtils.property(thatLocator, "isSummary", rhsIsSummary), lhsIsSummary, rhsIsSummary)) {
                return false;
            }
        }
        {
            ElementDefinitionBinding lhsBinding;
            lhsBinding = this.getBinding();
            ElementDefinitionBinding rhsBinding;
            rhsBinding = that.getBinding();
            // binding is compared as one nested object.
            if (!strategy.equals(LocatorUtils.property(thisLocator, "binding", lhsBinding), LocatorUtils.property(thatLocator, "binding", rhsBinding), lhsBinding, rhsBinding)) {
                return false;
            }
        }
        {
            java.util.List<ElementDefinitionMapping> lhsMapping;
            // mapping is the last field compared.
            lhsMapping = ((this.mapping!= null)&&(!this.mapping.isEmpty()))?this.getMapping():null;
            java.util.List<ElementDefinitionMapping> rhsMapping;
            rhsMapping = ((that.mapping!= null)&&(!that.mapping.isEmpty()))?that.getMapping():null;
            if (!strategy.equals(LocatorUtils.property(thisLocator, "mapping", lhsMapping), LocatorUtils.property(thatLocator, "mapping", rhsMapping), lhsMapping, rhsMapping)) {
                return false;
            }
        }
        // Reached only when the superclass and every block above found a match.
        return true;
    }

    // Entry point for ordinary equality: calls the four-argument method above with
    // JAXBEqualsStrategy.INSTANCE and null root locators.
    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    // Folds the superclass hash and then this class's fields, in the same order as equals, into
    // one int through the strategy. Each call takes the running value and returns the next, so
    // reordering the blocks changes the results. Equal objects hash alike because both methods
    // apply the same empty-as-null rule to lists.
    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from Element's hash, which already covers id and extension.
        int currentHashCode = super.hashCode(locator, strategy);
        {
            String thePath;
            thePath = this.getPath();
            // path is folded in first among this class's fields.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "path", thePath), currentHashCode, thePath);
        }
        {
            java.util.List<PropertyRepresentation> theRepresentation;
            // An empty representation list is hashed as null, matching equals, so a list created
            // by a mere getter call does not alter the hash.
            theRepresentation = ((this.representation!= null)&&(!this.representation.isEmpty()))?this.getRepresentation():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "representation", theRepresentation), currentHashCode, theRepresentation);
        }
        {
            String theName;
            theName = this.getName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "name", theName), currentHashCode, theName);
        }
        {
            String theLabel;
            theLabel = this.getLabel();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "label", theLabel), currentHashCode, theLabel);
        }
        {
            java.util.List<Coding> theCode;
            theCode = ((this.code!= null)&&(!this.code.isEmpty()))?this.getCode():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        }
        {
            ElementDefinitionSlicing theSlicing;
            theSlicing = this.getSlicing();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "slicing", theSlicing), currentHashCode, theSlicing);
        }
        {
            String theShort;
            theShort = this.getShort();
            // The locator is named short, as in equals.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "short", theShort), currentHashCode, theShort);
        }
        {
            Markdown theDefinition;
            theDefinition = this.getDefinition();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "definition", theDefinition), currentHashCode, theDefinition);
        }
        {
            Markdown theComments;
            theComments = this.getComments();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "comments", theComments), currentHashCode, theComments);
        }
        {
            Markdown theRequirements;
            theRequirements = this.getRequirements();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "requirements", theRequirements), currentHashCode, theRequirements);
        }
        {
            java.util.List<String> theAlias;
            // alias uses the same empty-as-null substitution as equals.
            theAlias = ((this.alias!= null)&&(!this.alias.isEmpty()))?this.getAlias():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "alias", theAlias), currentHashCode, theAlias);
        }
        {
            Integer theMin;
            theMin = this.getMin();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "min", theMin), currentHashCode, theMin);
        }
        {
            String theMax;
            theMax = this.getMax();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "max", theMax), currentHashCode, theMax);
        }
        {
            ElementDefinitionBase theBase;
            theBase = this.getBase();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "base", theBase), currentHashCode, theBase);
        }
        {
            Uri theContentReference;
            theContentReference = this.getContentReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "contentReference", theContentReference), currentHashCode, theContentReference);
        }
        {
            java.util.List<ElementDefinitionType> theType;
            theType = ((this.type!= null)&&(!this.type.isEmpty()))?this.getType():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "type", theType), currentHashCode, theType);
        }
        {
            Boolean theDefaultValueBoolean;
            theDefaultValueBoolean = this.getDefaultValueBoolean();
            // The defaultValue members are hashed one by one; an unset member contributes its null
            // to the running value.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueBoolean", theDefaultValueBoolean), currentHashCode, theDefaultValueBoolean);
        }
        {
            Integer theDefaultValueInteger;
            theDefaultValueInteger = this.getDefaultValueInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueInteger", theDefaultValueInteger), currentHashCode, theDefaultValueInteger);
        }
        {
            Decimal theDefaultValueDecimal;
            theDefaultValueDecimal = this.getDefaultValueDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueDecimal", theDefaultValueDecimal), currentHashCode, theDefaultValueDecimal);
        }
        {
            Base64Binary theDefaultValueBase64Binary;
            theDefaultValueBase64Binary = this.getDefaultValueBase64Binary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueBase64Binary", theDefaultValueBase64Binary), currentHashCode, theDefaultValueBase64Binary);
        }
        {
            Instant theDefaultValueInstant;
            theDefaultValueInstant = this.getDefaultValueInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueInstant", theDefaultValueInstant), currentHashCode, theDefaultValueInstant);
        }
        {
            String theDefaultValueString;
            theDefaultValueString = this.getDefaultValueString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueString", theDefaultValueString), currentHashCode, theDefaultValueString);
        }
        {
            Uri theDefaultValueUri;
            theDefaultValueUri = this.getDefaultValueUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueUri", theDefaultValueUri), currentHashCode, theDefaultValueUri);
        }
        {
            Date theDefaultValueDate;
            theDefaultValueDate = this.getDefaultValueDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueDate", theDefaultValueDate), currentHashCode, theDefaultValueDate);
        }
        {
            DateTime theDefaultValueDateTime;
            theDefaultValueDateTime = this.getDefaultValueDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueDateTime", theDefaultValueDateTime), currentHashCode, theDefaultValueDateTime);
        }
        {
            Time theDefaultValueTime;
            theDefaultValueTime = this.getDefaultValueTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueTime", theDefaultValueTime), currentHashCode, theDefaultValueTime);
        }
        {
            Code theDefaultValueCode;
            theDefaultValueCode = this.getDefaultValueCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueCode", theDefaultValueCode), currentHashCode, theDefaultValueCode);
        }
        {
            Oid theDefaultValueOid;
            theDefaultValueOid = this.getDefaultValueOid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueOid", theDefaultValueOid), currentHashCode, theDefaultValueOid);
        }
        {
            Uuid theDefaultValueUuid;
            theDefaultValueUuid = this.getDefaultValueUuid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueUuid", theDefaultValueUuid), currentHashCode, theDefaultValueUuid);
        }
        {
            Id theDefaultValueId;
            theDefaultValueId = this.getDefaultValueId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueId", theDefaultValueId), currentHashCode, theDefaultValueId);
        }
        {
            UnsignedInt theDefaultValueUnsignedInt;
            theDefaultValueUnsignedInt = this.getDefaultValueUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueUnsignedInt", theDefaultValueUnsignedInt), currentHashCode, theDefaultValueUnsignedInt);
        }
        {
            PositiveInt theDefaultValuePositiveInt;
            theDefaultValuePositiveInt = this.getDefaultValuePositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValuePositiveInt", theDefaultValuePositiveInt), currentHashCode, theDefaultValuePositiveInt);
        }
        {
            Markdown theDefaultValueMarkdown;
            theDefaultValueMarkdown = this.getDefaultValueMarkdown();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueMarkdown", theDefaultValueMarkdown), currentHashCode, theDefaultValueMarkdown);
        }
        {
            Annotation theDefaultValueAnnotation;
            theDefaultValueAnnotation = this.getDefaultValueAnnotation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueAnnotation", theDefaultValueAnnotation), currentHashCode, theDefaultValueAnnotation);
        }
        {
            Attachment theDefaultValueAttachment;
            theDefaultValueAttachment = this.getDefaultValueAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueAttachment", theDefaultValueAttachment), currentHashCode, theDefaultValueAttachment);
        }
        {
            Identifier theDefaultValueIdentifier;
            theDefaultValueIdentifier = this.getDefaultValueIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueIdentifier", theDefaultValueIdentifier), currentHashCode, theDefaultValueIdentifier);
        }
        {
            CodeableConcept theDefaultValueCodeableConcept;
            theDefaultValueCodeableConcept = this.getDefaultValueCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueCodeableConcept", theDefaultValueCodeableConcept), currentHashCode, theDefaultValueCodeableConcept);
        }
        {
            Coding theDefaultValueCoding;
            theDefaultValueCoding = this.getDefaultValueCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueCoding", theDefaultValueCoding), currentHashCode, theDefaultValueCoding);
        }
        {
            Quantity theDefaultValueQuantity;
            theDefaultValueQuantity = this.getDefaultValueQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueQuantity", theDefaultValueQuantity), currentHashCode, theDefaultValueQuantity);
        }
        {
            Range theDefaultValueRange;
            theDefaultValueRange = this.getDefaultValueRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueRange", theDefaultValueRange), currentHashCode, theDefaultValueRange);
        }
        {
            Period theDefaultValuePeriod;
            theDefaultValuePeriod = this.getDefaultValuePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValuePeriod", theDefaultValuePeriod), currentHashCode, theDefaultValuePeriod);
        }
        {
            Ratio theDefaultValueRatio;
            theDefaultValueRatio = this.getDefaultValueRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueRatio", theDefaultValueRatio), currentHashCode, theDefaultValueRatio);
        }
        {
            Reference theDefaultValueReference;
            theDefaultValueReference = this.getDefaultValueReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueReference", theDefaultValueReference), currentHashCode, theDefaultValueReference);
        }
        {
            SampledData theDefaultValueSampledData;
            theDefaultValueSampledData = this.getDefaultValueSampledData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueSampledData", theDefaultValueSampledData), currentHashCode, theDefaultValueSampledData);
        }
        {
            Signature theDefaultValueSignature;
            theDefaultValueSignature = this.getDefaultValueSignature();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueSignature", theDefaultValueSignature), currentHashCode, theDefaultValueSignature);
        }
        {
            HumanName theDefaultValueHumanName;
            theDefaultValueHumanName = this.getDefaultValueHumanName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueHumanName", theDefaultValueHumanName), currentHashCode, theDefaultValueHumanName);
        }
        {
            Address theDefaultValueAddress;
            theDefaultValueAddress = this.getDefaultValueAddress();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueAddress", theDefaultValueAddress), currentHashCode, theDefaultValueAddress);
        }
        {
            ContactPoint theDefaultValueContactPoint;
            theDefaultValueContactPoint = this.getDefaultValueContactPoint();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueContactPoint", theDefaultValueContactPoint), currentHashCode, theDefaultValueContactPoint);
        }
        {
            Timing theDefaultValueTiming;
            theDefaultValueTiming = this.getDefaultValueTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueTiming", theDefaultValueTiming), currentHashCode, theDefaultValueTiming);
        }
        {
            Meta theDefaultValueMeta;
            theDefaultValueMeta = this.getDefaultValueMeta();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "defaultValueMeta", theDefaultValueMeta), currentHashCode, theDefaultValueMeta);
        }
        {
            Markdown theMeaningWhenMissing;
            theMeaningWhenMissing = this.getMeaningWhenMissing();
            // meaningWhenMissing keeps its declaration position between the two families.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "meaningWhenMissing", theMeaningWhenMissing), currentHashCode, theMeaningWhenMissing);
        }
        {
            Boolean theFixedBoolean;
            theFixedBoolean = this.getFixedBoolean();
            // The fixed members are hashed in family order.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedBoolean", theFixedBoolean), currentHashCode, theFixedBoolean);
        }
        {
            Integer theFixedInteger;
            theFixedInteger = this.getFixedInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedInteger", theFixedInteger), currentHashCode, theFixedInteger);
        }
        {
            Decimal theFixedDecimal;
            theFixedDecimal = this.getFixedDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedDecimal", theFixedDecimal), currentHashCode, theFixedDecimal);
        }
        {
            Base64Binary theFixedBase64Binary;
            theFixedBase64Binary = this.getFixedBase64Binary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedBase64Binary", theFixedBase64Binary), currentHashCode, theFixedBase64Binary);
        }
        {
            Instant theFixedInstant;
            theFixedInstant = this.getFixedInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedInstant", theFixedInstant), currentHashCode, theFixedInstant);
        }
        {
            String theFixedString;
            theFixedString = this.getFixedString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedString", theFixedString), currentHashCode, theFixedString);
        }
        {
            Uri theFixedUri;
            theFixedUri = this.getFixedUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedUri", theFixedUri), currentHashCode, theFixedUri);
        }
        {
            Date theFixedDate;
            theFixedDate = this.getFixedDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedDate", theFixedDate), currentHashCode, theFixedDate);
        }
        {
            DateTime theFixedDateTime;
            theFixedDateTime = this.getFixedDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedDateTime", theFixedDateTime), currentHashCode, theFixedDateTime);
        }
        {
            Time theFixedTime;
            theFixedTime = this.getFixedTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedTime", theFixedTime), currentHashCode, theFixedTime);
        }
        {
            Code theFixedCode;
            theFixedCode = this.getFixedCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedCode", theFixedCode), currentHashCode, theFixedCode);
        }
        {
            Oid theFixedOid;
            theFixedOid = this.getFixedOid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedOid", theFixedOid), currentHashCode, theFixedOid);
        }
        {
            Uuid theFixedUuid;
            theFixedUuid = this.getFixedUuid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedUuid", theFixedUuid), currentHashCode, theFixedUuid);
        }
        {
            Id theFixedId;
            theFixedId = this.getFixedId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedId", theFixedId), currentHashCode, theFixedId);
        }
        {
            UnsignedInt theFixedUnsignedInt;
            theFixedUnsignedInt = this.getFixedUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedUnsignedInt", theFixedUnsignedInt), currentHashCode, theFixedUnsignedInt);
        }
        {
            PositiveInt theFixedPositiveInt;
            theFixedPositiveInt = this.getFixedPositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedPositiveInt", theFixedPositiveInt), currentHashCode, theFixedPositiveInt);
        }
        {
            Markdown theFixedMarkdown;
            theFixedMarkdown = this.getFixedMarkdown();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedMarkdown", theFixedMarkdown), currentHashCode, theFixedMarkdown);
        }
        {
            Annotation theFixedAnnotation;
            theFixedAnnotation = this.getFixedAnnotation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedAnnotation", theFixedAnnotation), currentHashCode, theFixedAnnotation);
        }
        {
            Attachment theFixedAttachment;
            theFixedAttachment = this.getFixedAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedAttachment", theFixedAttachment), currentHashCode, theFixedAttachment);
        }
        {
            Identifier theFixedIdentifier;
            theFixedIdentifier = this.getFixedIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedIdentifier", theFixedIdentifier), currentHashCode, theFixedIdentifier);
        }
        {
            CodeableConcept theFixedCodeableConcept;
            theFixedCodeableConcept = this.getFixedCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedCodeableConcept", theFixedCodeableConcept), currentHashCode, theFixedCodeableConcept);
        }
        {
            Coding theFixedCoding;
            theFixedCoding = this.getFixedCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedCoding", theFixedCoding), currentHashCode, theFixedCoding);
        }
        {
            Quantity theFixedQuantity;
            theFixedQuantity = this.getFixedQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedQuantity", theFixedQuantity), currentHashCode, theFixedQuantity);
        }
        {
            Range theFixedRange;
            theFixedRange = this.getFixedRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedRange", theFixedRange), currentHashCode, theFixedRange);
        }
        {
            Period theFixedPeriod;
            theFixedPeriod = this.getFixedPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedPeriod", theFixedPeriod), currentHashCode, theFixedPeriod);
        }
        {
            Ratio theFixedRatio;
            theFixedRatio = this.getFixedRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedRatio", theFixedRatio), currentHashCode, theFixedRatio);
        }
        {
            Reference theFixedReference;
            theFixedReference = this.getFixedReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedReference", theFixedReference), currentHashCode, theFixedReference);
        }
        {
            SampledData theFixedSampledData;
            theFixedSampledData = this.getFixedSampledData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedSampledData", theFixedSampledData), currentHashCode, theFixedSampledData);
        }
        {
            Signature theFixedSignature;
            theFixedSignature = this.getFixedSignature();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedSignature", theFixedSignature), currentHashCode, theFixedSignature);
        }
        {
            HumanName theFixedHumanName;
            theFixedHumanName = this.getFixedHumanName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedHumanName", theFixedHumanName), currentHashCode, theFixedHumanName);
        }
        {
            Address theFixedAddress;
            theFixedAddress = this.getFixedAddress();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedAddress", theFixedAddress), currentHashCode, theFixedAddress);
        }
        {
            ContactPoint theFixedContactPoint;
            theFixedContactPoint = this.getFixedContactPoint();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedContactPoint", theFixedContactPoint), currentHashCode, theFixedContactPoint);
        }
        {
            Timing theFixedTiming;
            theFixedTiming = this.getFixedTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedTiming", theFixedTiming), currentHashCode, theFixedTiming);
        }
        {
            Meta theFixedMeta;
            theFixedMeta = this.getFixedMeta();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "fixedMeta", theFixedMeta), currentHashCode, theFixedMeta);
        }
        {
            Boolean thePatternBoolean;
            thePatternBoolean = this.getPatternBoolean();
            // The pattern members are hashed in the same type order.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternBoolean", thePatternBoolean), currentHashCode, thePatternBoolean);
        }
        {
            Integer thePatternInteger;
            thePatternInteger = this.getPatternInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternInteger", thePatternInteger), currentHashCode, thePatternInteger);
        }
        {
            Decimal thePatternDecimal;
            thePatternDecimal = this.getPatternDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternDecimal", thePatternDecimal), currentHashCode, thePatternDecimal);
        }
        {
            Base64Binary thePatternBase64Binary;
            thePatternBase64Binary = this.getPatternBase64Binary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternBase64Binary", thePatternBase64Binary), currentHashCode, thePatternBase64Binary);
        }
        {
            Instant thePatternInstant;
            thePatternInstant = this.getPatternInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternInstant", thePatternInstant), currentHashCode, thePatternInstant);
        }
        {
            String thePatternString;
            thePatternString = this.getPatternString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternString", thePatternString), currentHashCode, thePatternString);
        }
        {
            Uri thePatternUri;
            thePatternUri = this.getPatternUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternUri", thePatternUri), currentHashCode, thePatternUri);
        }
        {
            Date thePatternDate;
            thePatternDate = this.getPatternDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternDate", thePatternDate), currentHashCode, thePatternDate);
        }
        {
            DateTime thePatternDateTime;
            thePatternDateTime = this.getPatternDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternDateTime", thePatternDateTime), currentHashCode, thePatternDateTime);
        }
        {
            Time thePatternTime;
            thePatternTime = this.getPatternTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternTime", thePatternTime), currentHashCode, thePatternTime);
        }
        {
            Code thePatternCode;
            thePatternCode = this.getPatternCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternCode", thePatternCode), currentHashCode, thePatternCode);
        }
        {
            Oid thePatternOid;
            thePatternOid = this.getPatternOid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternOid", thePatternOid), currentHashCode, thePatternOid);
        }
        {
            Uuid thePatternUuid;
            thePatternUuid = this.getPatternUuid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternUuid", thePatternUuid), currentHashCode, thePatternUuid);
        }
        {
            Id thePatternId;
            thePatternId = this.getPatternId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternId", thePatternId), currentHashCode, thePatternId);
        }
        {
            UnsignedInt thePatternUnsignedInt;
            thePatternUnsignedInt = this.getPatternUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternUnsignedInt", thePatternUnsignedInt), currentHashCode, thePatternUnsignedInt);
        }
        {
            PositiveInt thePatternPositiveInt;
            thePatternPositiveInt = this.getPatternPositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternPositiveInt", thePatternPositiveInt), currentHashCode, thePatternPositiveInt);
        }
        {
            Markdown thePatternMarkdown;
            thePatternMarkdown = this.getPatternMarkdown();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternMarkdown", thePatternMarkdown), currentHashCode, thePatternMarkdown);
        }
        {
            Annotation thePatternAnnotation;
            thePatternAnnotation = this.getPatternAnnotation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternAnnotation", thePatternAnnotation), currentHashCode, thePatternAnnotation);
        }
        {
            Attachment thePatternAttachment;
            thePatternAttachment = this.getPatternAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternAttachment", thePatternAttachment), currentHashCode, thePatternAttachment);
        }
        {
            Identifier thePatternIdentifier;
            thePatternIdentifier = this.getPatternIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternIdentifier", thePatternIdentifier), currentHashCode, thePatternIdentifier);
        }
        {
            CodeableConcept thePatternCodeableConcept;
            thePatternCodeableConcept = this.getPatternCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternCodeableConcept", thePatternCodeableConcept), currentHashCode, thePatternCodeableConcept);
        }
        {
            Coding thePatternCoding;
            thePatternCoding = this.getPatternCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternCoding", thePatternCoding), currentHashCode, thePatternCoding);
        }
        {
            Quantity thePatternQuantity;
            thePatternQuantity = this.getPatternQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternQuantity", thePatternQuantity), currentHashCode, thePatternQuantity);
        }
        {
            Range thePatternRange;
            thePatternRange = this.getPatternRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternRange", thePatternRange), currentHashCode, thePatternRange);
        }
        {
            Period thePatternPeriod;
            thePatternPeriod = this.getPatternPeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternPeriod", thePatternPeriod), currentHashCode, thePatternPeriod);
        }
        {
            Ratio thePatternRatio;
            thePatternRatio = this.getPatternRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternRatio", thePatternRatio), currentHashCode, thePatternRatio);
        }
        {
            Reference thePatternReference;
            thePatternReference = this.getPatternReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternReference", thePatternReference), currentHashCode, thePatternReference);
        }
        {
            SampledData thePatternSampledData;
            thePatternSampledData = this.getPatternSampledData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternSampledData", thePatternSampledData), currentHashCode, thePatternSampledData);
        }
        {
            Signature thePatternSignature;
            thePatternSignature = this.getPatternSignature();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternSignature", thePatternSignature), currentHashCode, thePatternSignature);
        }
        {
            HumanName thePatternHumanName;
            thePatternHumanName = this.getPatternHumanName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternHumanName", thePatternHumanName), currentHashCode, thePatternHumanName);
        }
        {
            Address thePatternAddress;
            thePatternAddress = this.getPatternAddress();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternAddress", thePatternAddress), currentHashCode, thePatternAddress);
        }
        {
            ContactPoint thePatternContactPoint;
            thePatternContactPoint = this.getPatternContactPoint();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternContactPoint", thePatternContactPoint), currentHashCode, thePatternContactPoint);
        }
        {
            Timing thePatternTiming;
            thePatternTiming = this.getPatternTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternTiming", thePatternTiming), currentHashCode, thePatternTiming);
        }
        {
            Meta thePatternMeta;
            thePatternMeta = this.getPatternMeta();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "patternMeta", thePatternMeta), currentHashCode, thePatternMeta);
        }
        {
            Boolean theExampleBoolean;
            theExampleBoolean = this.getExampleBoolean();
            // The example members are hashed in the same type order.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleBoolean", theExampleBoolean), currentHashCode, theExampleBoolean);
        }
        {
            Integer theExampleInteger;
            theExampleInteger = this.getExampleInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleInteger", theExampleInteger), currentHashCode, theExampleInteger);
        }
        {
            Decimal theExampleDecimal;
            theExampleDecimal = this.getExampleDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleDecimal", theExampleDecimal), currentHashCode, theExampleDecimal);
        }
        {
            Base64Binary theExampleBase64Binary;
            theExampleBase64Binary = this.getExampleBase64Binary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleBase64Binary", theExampleBase64Binary), currentHashCode, theExampleBase64Binary);
        }
        {
            Instant theExampleInstant;
            theExampleInstant = this.getExampleInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleInstant", theExampleInstant), currentHashCode, theExampleInstant);
        }
        {
            String theExampleString;
            theExampleString = this.getExampleString();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleString", theExampleString), currentHashCode, theExampleString);
        }
        {
            Uri theExampleUri;
            theExampleUri = this.getExampleUri();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleUri", theExampleUri), currentHashCode, theExampleUri);
        }
        {
            Date theExampleDate;
            theExampleDate = this.getExampleDate();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleDate", theExampleDate), currentHashCode, theExampleDate);
        }
        {
            DateTime theExampleDateTime;
            theExampleDateTime = this.getExampleDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleDateTime", theExampleDateTime), currentHashCode, theExampleDateTime);
        }
        {
            Time theExampleTime;
            theExampleTime = this.getExampleTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleTime", theExampleTime), currentHashCode, theExampleTime);
        }
        {
            Code theExampleCode;
            theExampleCode = this.getExampleCode();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleCode", theExampleCode), currentHashCode, theExampleCode);
        }
        {
            Oid theExampleOid;
            theExampleOid = this.getExampleOid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleOid", theExampleOid), currentHashCode, theExampleOid);
        }
        {
            Uuid theExampleUuid;
            theExampleUuid = this.getExampleUuid();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleUuid", theExampleUuid), currentHashCode, theExampleUuid);
        }
        {
            Id theExampleId;
            theExampleId = this.getExampleId();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleId", theExampleId), currentHashCode, theExampleId);
        }
        {
            UnsignedInt theExampleUnsignedInt;
            theExampleUnsignedInt = this.getExampleUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleUnsignedInt", theExampleUnsignedInt), currentHashCode, theExampleUnsignedInt);
        }
        {
            PositiveInt theExamplePositiveInt;
            theExamplePositiveInt = this.getExamplePositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "examplePositiveInt", theExamplePositiveInt), currentHashCode, theExamplePositiveInt);
        }
        {
            Markdown theExampleMarkdown;
            theExampleMarkdown = this.getExampleMarkdown();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleMarkdown", theExampleMarkdown), currentHashCode, theExampleMarkdown);
        }
        {
            Annotation theExampleAnnotation;
            theExampleAnnotation = this.getExampleAnnotation();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleAnnotation", theExampleAnnotation), currentHashCode, theExampleAnnotation);
        }
        {
            Attachment theExampleAttachment;
            theExampleAttachment = this.getExampleAttachment();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleAttachment", theExampleAttachment), currentHashCode, theExampleAttachment);
        }
        {
            Identifier theExampleIdentifier;
            theExampleIdentifier = this.getExampleIdentifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleIdentifier", theExampleIdentifier), currentHashCode, theExampleIdentifier);
        }
        {
            CodeableConcept theExampleCodeableConcept;
            theExampleCodeableConcept = this.getExampleCodeableConcept();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleCodeableConcept", theExampleCodeableConcept), currentHashCode, theExampleCodeableConcept);
        }
        {
            Coding theExampleCoding;
            theExampleCoding = this.getExampleCoding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleCoding", theExampleCoding), currentHashCode, theExampleCoding);
        }
        {
            Quantity theExampleQuantity;
            theExampleQuantity = this.getExampleQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleQuantity", theExampleQuantity), currentHashCode, theExampleQuantity);
        }
        {
            Range theExampleRange;
            theExampleRange = this.getExampleRange();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleRange", theExampleRange), currentHashCode, theExampleRange);
        }
        {
            Period theExamplePeriod;
            theExamplePeriod = this.getExamplePeriod();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "examplePeriod", theExamplePeriod), currentHashCode, theExamplePeriod);
        }
        {
            Ratio theExampleRatio;
            theExampleRatio = this.getExampleRatio();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleRatio", theExampleRatio), currentHashCode, theExampleRatio);
        }
        {
            Reference theExampleReference;
            theExampleReference = this.getExampleReference();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleReference", theExampleReference), currentHashCode, theExampleReference);
        }
        {
            SampledData theExampleSampledData;
            theExampleSampledData = this.getExampleSampledData();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleSampledData", theExampleSampledData), currentHashCode, theExampleSampledData);
        }
        {
            Signature theExampleSignature;
            theExampleSignature = this.getExampleSignature();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleSignature", theExampleSignature), currentHashCode, theExampleSignature);
        }
        {
            HumanName theExampleHumanName;
            theExampleHumanName = this.getExampleHumanName();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleHumanName", theExampleHumanName), currentHashCode, theExampleHumanName);
        }
        {
            Address theExampleAddress;
            theExampleAddress = this.getExampleAddress();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleAddress", theExampleAddress), currentHashCode, theExampleAddress);
        }
        {
            ContactPoint theExampleContactPoint;
            theExampleContactPoint = this.getExampleContactPoint();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleContactPoint", theExampleContactPoint), currentHashCode, theExampleContactPoint);
        }
        {
            Timing theExampleTiming;
            theExampleTiming = this.getExampleTiming();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleTiming", theExampleTiming), currentHashCode, theExampleTiming);
        }
        {
            Meta theExampleMeta;
            theExampleMeta = this.getExampleMeta();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "exampleMeta", theExampleMeta), currentHashCode, theExampleMeta);
        }
        {
            Date theMinValueDate;
            theMinValueDate = this.getMinValueDate();
            // The minValue bounds are folded in here.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueDate", theMinValueDate), currentHashCode, theMinValueDate);
        }
        {
            DateTime theMinValueDateTime;
            theMinValueDateTime = this.getMinValueDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueDateTime", theMinValueDateTime), currentHashCode, theMinValueDateTime);
        }
        {
            Instant theMinValueInstant;
            theMinValueInstant = this.getMinValueInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueInstant", theMinValueInstant), currentHashCode, theMinValueInstant);
        }
        {
            Time theMinValueTime;
            theMinValueTime = this.getMinValueTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueTime", theMinValueTime), currentHashCode, theMinValueTime);
        }
        {
            Decimal theMinValueDecimal;
            theMinValueDecimal = this.getMinValueDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueDecimal", theMinValueDecimal), currentHashCode, theMinValueDecimal);
        }
        {
            Integer theMinValueInteger;
            theMinValueInteger = this.getMinValueInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueInteger", theMinValueInteger), currentHashCode, theMinValueInteger);
        }
        {
            PositiveInt theMinValuePositiveInt;
            theMinValuePositiveInt = this.getMinValuePositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValuePositiveInt", theMinValuePositiveInt), currentHashCode, theMinValuePositiveInt);
        }
        {
            UnsignedInt theMinValueUnsignedInt;
            theMinValueUnsignedInt = this.getMinValueUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueUnsignedInt", theMinValueUnsignedInt), currentHashCode, theMinValueUnsignedInt);
        }
        {
            Quantity theMinValueQuantity;
            theMinValueQuantity = this.getMinValueQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "minValueQuantity", theMinValueQuantity), currentHashCode, theMinValueQuantity);
        }
        {
            Date theMaxValueDate;
            theMaxValueDate = this.getMaxValueDate();
            // The maxValue bounds are folded in here.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueDate", theMaxValueDate), currentHashCode, theMaxValueDate);
        }
        {
            DateTime theMaxValueDateTime;
            theMaxValueDateTime = this.getMaxValueDateTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueDateTime", theMaxValueDateTime), currentHashCode, theMaxValueDateTime);
        }
        {
            Instant theMaxValueInstant;
            theMaxValueInstant = this.getMaxValueInstant();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueInstant", theMaxValueInstant), currentHashCode, theMaxValueInstant);
        }
        {
            Time theMaxValueTime;
            theMaxValueTime = this.getMaxValueTime();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueTime", theMaxValueTime), currentHashCode, theMaxValueTime);
        }
        {
            Decimal theMaxValueDecimal;
            theMaxValueDecimal = this.getMaxValueDecimal();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueDecimal", theMaxValueDecimal), currentHashCode, theMaxValueDecimal);
        }
        {
            Integer theMaxValueInteger;
            theMaxValueInteger = this.getMaxValueInteger();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueInteger", theMaxValueInteger), currentHashCode, theMaxValueInteger);
        }
        {
            PositiveInt theMaxValuePositiveInt;
            theMaxValuePositiveInt = this.getMaxValuePositiveInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValuePositiveInt", theMaxValuePositiveInt), currentHashCode, theMaxValuePositiveInt);
        }
        {
            UnsignedInt theMaxValueUnsignedInt;
            theMaxValueUnsignedInt = this.getMaxValueUnsignedInt();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueUnsignedInt", theMaxValueUnsignedInt), currentHashCode, theMaxValueUnsignedInt);
        }
        {
            Quantity theMaxValueQuantity;
            theMaxValueQuantity = this.getMaxValueQuantity();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxValueQuantity", theMaxValueQuantity), currentHashCode, theMaxValueQuantity);
        }
        {
            Integer theMaxLength;
            theMaxLength = this.getMaxLength();
            // maxLength is folded in as stored.
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "maxLength", theMaxLength), currentHashCode, theMaxLength);
        }
        {
            java.util.List<Id> theCondition;
            // condition is hashed with the empty-as-null rule.
            theCondition = ((this.condition!= null)&&(!this.condition.isEmpty()))?this.getCondition():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "condition", theCondition), currentHashCode, theCondition);
        }
        {
            java.util.List<ElementDefinitionConstraint> theConstraint;
            theConstraint = ((this.constraint!= null)&&(!this.constraint.isEmpty()))?this.getConstraint():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "constraint", theConstraint), currentHashCode, theConstraint);
        }
        {
            Boolean theMustSupport;
            theMustSupport = this.getMustSupport();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "mustSupport", theMustSupport), currentHashCode, theMustSupport);
        }
        {
            Boolean theIsModifier;
            theIsModifier = this.getIsModifier();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "isModifier", theIsModifier), currentHashCode, theIsModifier);
        }
        {
            Boolean theIsSummary;
            theIsSummary = this.getIsSummary();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "isSummary", theIsSummary), currentHashCode, theIsSummary);
        }
        {
            ElementDefinitionBinding theBinding;
            theBinding = this.getBinding();
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "binding", theBinding), currentHashCode, theBinding);
        }
        {
            java.util.List<ElementDefinitionMapping> theMapping;
            // mapping is hashed last.
            theMapping = ((this.mapping!= null)&&(!this.mapping.isEmpty()))?this.getMapping():null;
            currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "mapping", theMapping), currentHashCode, theMapping);
        }
        // The result depends on every field listed above, so changing a field of a definition held
        // in a hash-based set, or used as a map key, leaves it filed under its old hash.
        return currentHashCode;
    }

    // Uses JAXBHashCodeStrategy.INSTANCE with a null root locator.
    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    // Builds the text with JAXBToStringStrategy.INSTANCE into a fresh StringBuilder through
    // append, starting from a null locator.
    public java.lang.String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        append(null, buffer, strategy);
        return buffer.toString();
    }

    // Wraps appendFields between the strategy's start and end output for this object. The same
    // buffer is returned so callers can keep appending.
    public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        strategy.appendStart(locator, this, buffer);
        appendFields(locator, buffer, strategy);
        strategy.appendEnd(locator, this, buffer);
        return buffer;
    }

    // Writes Element's id and extension first through super, then this class's fields in
    // declaration order.
    public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
        // Without this call, id and extension would be missing from the text.
        super.appendFields(locator, buffer, strategy);
        {
            String thePath;
            thePath = this.getPath();
            // path is appended under its own name.
            strategy.appendField(locator, this, "path", buffer, thePath);
        }
        {
            java.util.List<PropertyRepresentation> theRepresentation;
            // An empty representation list is handed over as null, the same substitution used by
            // equals and hashCode.
            theRepresentation = ((this.representation!= null)&&(!this.representation.isEmpty()))?this.getRepresentation():null;
            strategy.appendField(locator, this, "representation", buffer, theRepresentation);
        }
        {
            String theName;
            theName = this.getName();
            strategy.appendField(locator, this, "name", buffer, theName);
        }
        {
            String theLabel;
            theLabel = this.getLabel();
            strategy.appendField(locator, this, "label", buffer, theLabel);
        }
        {
            java.util.List<Coding> theCode;
            theCode = ((this.code!= null)&&(!this.code.isEmpty()))?this.getCode():null;
            strategy.appendField(locator, this, "code", buffer, theCode);
        }
        {
            ElementDefinitionSlicing theSlicing;
            theSlicing = this.getSlicing();
            strategy.appendField(locator, this, "slicing", buffer, theSlicing);
        }
        {
            String theShort;
            theShort = this.getShort();
            // Printed under the name short.
            strategy.appendField(locator, this, "short", buffer, theShort);
        }
        {
            Markdown theDefinition;
            theDefinition = this.getDefinition();
            strategy.appendField(locator, this, "definition", buffer, theDefinition);
        }
        {
            Markdown theComments;
            theComments = this.getComments();
            strategy.appendField(locator, this, "comments", buffer, theComments);
        }
        {
            Markdown theRequirements;
            theRequirements = this.getRequirements();
            strategy.appendField(locator, this, "requirements", buffer, theRequirements);
        }
        {
            java.util.List<String> theAlias;
            theAlias = ((this.alias!= null)&&(!this.alias.isEmpty()))?this.getAlias():null;
            strategy.appendField(locator, this, "alias", buffer, theAlias);
        }
        {
            Integer theMin;
            theMin = this.getMin();
            strategy.appendField(locator, this, "min", buffer, theMin);
        }
        {
            String theMax;
            theMax = this.getMax();
            strategy.appendField(locator, this, "max", buffer, theMax);
        }
        {
            ElementDefinitionBase theBase;
            theBase = this.getBase();
            strategy.appendField(locator, this, "base", buffer, theBase);
        }
        {
            Uri theContentReference;
            theContentReference = this.getContentReference();
            strategy.appendField(locator, this, "contentReference", buffer, theContentReference);
        }
        {
            java.util.List<ElementDefinitionType> theType;
            theType = ((this.type!= null)&&(!this.type.isEmpty()))?this.getType():null;
            strategy.appendField(locator, this, "type", buffer, theType);
        }
        {
            // The defaultValue family is printed member by member; unset members are passed to the
            // strategy as nulls.
            Boolean theDefaultValueBoolean;
            theDefaultValueBoolean = this.getDefaultValueBoolean();
            strategy.appendField(locator, this, "defaultValueBoolean", buffer, theDefaultValueBoolean);
        }
        {
            Integer theDefaultValueInteger;
            theDefaultValueInteger = this.getDefaultValueInteger();
            strategy.appendField(locator, this, "defaultValueInteger", buffer, theDefaultValueInteger);
        }
        {
            Decimal theDefaultValueDecimal;
            theDefaultValueDecimal = this.getDefaultValueDecimal();
            strategy.appendField(locator, this, "defaultValueDecimal", buffer, theDefaultValueDecimal);
        }
        {
            Base64Binary theDefaultValueBase64Binary;
            theDefaultValueBase64Binary = this.getDefaultValueBase64Binary();
            strategy.appendField(locator, this, "defaultValueBase64Binary", buffer, theDefaultValueBase64Binary);
        }
        {
            Instant theDefaultValueInstant;
            theDefaultValueInstant = this.getDefaultValueInstant();
            strategy.appendField(locator, this, "defaultValueInstant", buffer, theDefaultValueInstant);
        }
        {
            String theDefaultValueString;
            theDefaultValueString = this.getDefaultValueString();
            strategy.appendField(locator, this, "defaultValueString", buffer, theDefaultValueString);
        }
        {
            Uri theDefaultValueUri;
            theDefaultValueUri = this.getDefaultValueUri();
            strategy.appendField(locator, this, "defaultValueUri", buffer, theDefaultValueUri);
        }
        {
            Date theDefaultValueDate;
            theDefaultValueDate = this.getDefaultValueDate();
            strategy.appendField(locator, this, "defaultValueDate", buffer, theDefaultValueDate);
        }
        {
            DateTime theDefaultValueDateTime;
            theDefaultValueDateTime = this.getDefaultValueDateTime();
            strategy.appendField(locator, this, "defaultValueDateTime", buffer, theDefaultValueDateTime);
        }
        {
            Time theDefaultValueTime;
            theDefaultValueTime = this.getDefaultValueTime();
            strategy.appendField(locator, this, "defaultValueTime", buffer, theDefaultValueTime);
        }
        {
            Code theDefaultValueCode;
            theDefaultValueCode = this.getDefaultValueCode();
            strategy.appendField(locator, this, "defaultValueCode", buffer, theDefaultValueCode);
        }
        {
            Oid theDefaultValueOid;
            theDefaultValueOid = this.getDefaultValueOid();
            strategy.appendField(locator, this, "defaultValueOid", buffer, theDefaultValueOid);
        }
        {
            Uuid theDefaultValueUuid;
            theDefaultValueUuid = this.getDefaultValueUuid();
            strategy.appendField(locator, this, "defaultValueUuid", buffer, theDefaultValueUuid);
        }
        {
            Id theDefaultValueId;
            theDefaultValueId = this.getDefaultValueId();
            strategy.appendField(locator, this, "defaultValueId", buffer, theDefaultValueId);
        }
        {
            UnsignedInt theDefaultValueUnsignedInt;
            theDefaultValueUnsignedInt = this.getDefaultValueUnsignedInt();
            strategy.appendField(locator, this, "defaultValueUnsignedInt", buffer, theDefaultValueUnsignedInt);
        }
        {
            PositiveInt theDefaultValuePositiveInt;
            theDefaultValuePositiveInt = this.getDefaultValuePositiveInt();
            strategy.appendField(locator, this, "defaultValuePositiveInt", buffer, theDefaultValuePositiveInt);
        }
        {
            Markdown theDefaultValueMarkdown;
            theDefaultValueMarkdown = this.getDefaultValueMarkdown();
            strategy.appendField(locator, this, "defaultValueMarkdown", buffer, theDefaultValueMarkdown);
        }
        {
            Annotation theDefaultValueAnnotation;
            theDefaultValueAnnotation = this.getDefaultValueAnnotation();
            strategy.appendField(locator, this, "defaultValueAnnotation", buffer, theDefaultValueAnnotation);
        }
        {
            Attachment theDefaultValueAttachment;
            theDefaultValueAttachment = this.getDefaultValueAttachment();
            strategy.appendField(locator, this, "defaultValueAttachment", buffer, theDefaultValueAttachment);
        }
        {
            Identifier theDefaultValueIdentifier;
            theDefaultValueIdentifier = this.getDefaultValueIdentifier();
            strategy.appendField(locator, this, "defaultValueIdentifier", buffer, theDefaultValueIdentifier);
        }
        {
            CodeableConcept theDefaultValueCodeableConcept;
            theDefaultValueCodeableConcept = this.getDefaultValueCodeableConcept();
            strategy.appendField(locator, this, "defaultValueCodeableConcept", buffer, theDefaultValueCodeableConcept);
        }
        {
            Coding theDefaultValueCoding;
            theDefaultValueCoding = this.getDefaultValueCoding();
            strategy.appendField(locator, this, "defaultValueCoding", buffer, theDefaultValueCoding);
        }
        {
            Quantity theDefaultValueQuantity;
            theDefaultValueQuantity = this.getDefaultValueQuantity();
            strategy.appendField(locator, this, "defaultValueQuantity", buffer, theDefaultValueQuantity);
        }
        {
            Range theDefaultValueRange;
            theDefaultValueRange = this.getDefaultValueRange();
            strategy.appendField(locator, this, "defaultValueRange", buffer, theDefaultValueRange);
        }
        {
            Period theDefaultValuePeriod;
            theDefaultValuePeriod = this.getDefaultValuePeriod();
            strategy.appendField(locator, this, "defaultValuePeriod", buffer, theDefaultValuePeriod);
        }
        {
            Ratio theDefaultValueRatio;
            theDefaultValueRatio = this.getDefaultValueRatio();
            strategy.appendField(locator, this, "defaultValueRatio", buffer, theDefaultValueRatio);
        }
        {
            Reference theDefaultValueReference;
            theDefaultValueReference = this.getDefaultValueReference();
            strategy.appendField(locator, this, "defaultValueReference", buffer, theDefaultValueReference);
        }
        {
            SampledData theDefaultValueSampledData;
            theDefaultValueSampledData = this.getDefaultValueSampledData();
            strategy.appendField(locator, this, "defaultValueSampledData", buffer, theDefaultValueSampledData);
        }
        {
            Signature theDefaultValueSignature;
            theDefaultValueSignature = this.getDefaultValueSignature();
            strategy.appendField(locator, this, "defaultValueSignature", buffer, theDefaultValueSignature);
        }
        {
            HumanName theDefaultValueHumanName;
            theDefaultValueHumanName = this.getDefaultValueHumanName();
            strategy.appendField(locator, this, "defaultValueHumanName", buffer, theDefaultValueHumanName);
        }
        {
            Address theDefaultValueAddress;
            theDefaultValueAddress = this.getDefaultValueAddress();
            strategy.appendField(locator, this, "defaultValueAddress", buffer, theDefaultValueAddress);
        }
        {
            ContactPoint theDefaultValueContactPoint;
            theDefaultValueContactPoint = this.getDefaultValueContactPoint();
            strategy.appendField(locator, this, "defaultValueContactPoint", buffer, theDefaultValueContactPoint);
        }
        {
            Timing theDefaultValueTiming;
            theDefaultValueTiming = this.getDefaultValueTiming();
            strategy.appendField(locator, this, "defaultValueTiming", buffer, theDefaultValueTiming);
        }
        {
            Meta theDefaultValueMeta;
            theDefaultValueMeta = this.getDefaultValueMeta();
            strategy.appendField(locator, this, "defaultValueMeta", buffer, theDefaultValueMeta);
        }
        {
            // meaningWhenMissing is printed between the two families.
            Markdown theMeaningWhenMissing;
            theMeaningWhenMissing = this.getMeaningWhenMissing();
            strategy.appendField(locator, this, "meaningWhenMissing", buffer, theMeaningWhenMissing);
        }
        {
            // The fixed family is printed in type order.
            Boolean theFixedBoolean;
            theFixedBoolean = this.getFixedBoolean();
            strategy.appendField(locator, this, "fixedBoolean", buffer, theFixedBoolean);
        }
        {
            Integer theFixedInteger;
            theFixedInteger = this.getFixedInteger();
            strategy.appendField(locator, this, "fixedInteger", buffer, theFixedInteger);
        }
        {
            Decimal theFixedDecimal;
            theFixedDecimal = this.getFixedDecimal();
            strategy.appendField(locator, this, "fixedDecimal", buffer, theFixedDecimal);
        }
        {
            Base64Binary theFixedBase64Binary;
            theFixedBase64Binary = this.getFixedBase64Binary();
            strategy.appendField(locator, this, "fixedBase64Binary", buffer, theFixedBase64Binary);
        }
        {
            Instant theFixedInstant;
            theFixedInstant = this.getFixedInstant();
            strategy.appendField(locator, this, "fixedInstant", buffer, theFixedInstant);
        }
        {
            String theFixedString;
            theFixedString = this.getFixedString();
            strategy.appendField(locator, this, "fixedString", buffer, theFixedString);
        }
        {
            Uri theFixedUri;
            theFixedUri = this.getFixedUri();
            strategy.appendField(locator, this, "fixedUri", buffer, theFixedUri);
        }
        {
            Date theFixedDate;
            theFixedDate = this.getFixedDate();
            strategy.appendField(locator, this, "fixedDate", buffer, theFixedDate);
        }
        {
            DateTime theFixedDateTime;
            theFixedDateTime = this.getFixedDateTime();
            strategy.appendField(locator, this, "fixedDateTime", buffer, theFixedDateTime);
        }
        {
            Time theFixedTime;
            theFixedTime = this.getFixedTime();
            strategy.appendField(locator, this, "fixedTime", buffer, theFixedTime);
        }
        {
            Code theFixedCode;
            theFixedCode = this.getFixedCode();
            strategy.appendField(locator, this, "fixedCode", buffer, theFixedCode);
        }
        {
            Oid theFixedOid;
            theFixedOid = this.getFixedOid();
            strategy.appendField(locator, this, "fixedOid", buffer, theFixedOid);
        }
        {
            Uuid theFixedUuid;
            theFixedUuid = this.getFixedUuid();
            strategy.appendField(locator, this, "fixedUuid", buffer, theFixedUuid);
        }
        {
            Id theFixedId;
            theFixedId = this.getFixedId();
            strategy.appendField(locator, this, "fixedId", buffer, theFixedId);
        }
        {
            UnsignedInt theFixedUnsignedInt;
            theFixedUnsignedInt = this.getFixedUnsignedInt();
            strategy.appendField(locator, this, "fixedUnsignedInt", buffer, theFixedUnsignedInt);
        }
        {
            PositiveInt theFixedPositiveInt;
            theFixedPositiveInt = this.getFixedPositiveInt();
            strategy.appendField(locator, this, "fixedPositiveInt", buffer, theFixedPositiveInt);
        }
        {
            Markdown theFixedMarkdown;
            theFixedMarkdown = this.getFixedMarkdown();
            strategy.appendField(locator, this, "fixedMarkdown", buffer, theFixedMarkdown);
        }
        {
            Annotation theFixedAnnotation;
            theFixedAnnotation = this.getFixedAnnotation();
            strategy.appendField(locator, this, "fixedAnnotation", buffer, theFixedAnnotation);
        }
        {
            Attachment theFixedAttachment;
            theFixedAttachment = this.getFixedAttachment();
            strategy.appendField(locator, this, "fixedAttachment", buffer, theFixedAttachment);
        }
        {
            Identifier theFixedIdentifier;
            theFixedIdentifier = this.getFixedIdentifier();
            strategy.appendField(locator, this, "fixedIdentifier", buffer, theFixedIdentifier);
        }
        {
            CodeableConcept theFixedCodeableConcept;
            theFixedCodeableConcept = this.getFixedCodeableConcept();
            strategy.appendField(locator, this, "fixedCodeableConcept", buffer, theFixedCodeableConcept);
        }
        {
            Coding theFixedCoding;
            theFixedCoding = this.getFixedCoding();
            strategy.appendField(locator, this, "fixedCoding", buffer, theFixedCoding);
        }
        {
            Quantity theFixedQuantity;
            theFixedQuantity = this.getFixedQuantity();
            strategy.appendField(locator, this, "fixedQuantity", buffer, theFixedQuantity);
        }
        {
            Range theFixedRange;
            theFixedRange = this.getFixedRange();
            strategy.appendField(locator, this, "fixedRange", buffer, theFixedRange);
        }
        {
            Period theFixedPeriod;
            theFixedPeriod = this.getFixedPeriod();
            strategy.appendField(locator, this, "fixedPeriod", buffer, theFixedPeriod);
        }
        {
            Ratio theFixedRatio;
            theFixedRatio = this.getFixedRatio();
            strategy.appendField(locator, this, "fixedRatio", buffer, theFixedRatio);
        }
        {
            Reference theFixedReference;
            theFixedReference = this.getFixedReference();
            strategy.appendField(locator, this, "fixedReference", buffer, theFixedReference);
        }
        {
            SampledData theFixedSampledData;
            theFixedSampledData = this.getFixedSampledData();
            strategy.appendField(locator, this, "fixedSampledData", buffer, theFixedSampledData);
        }
        {
            Signature theFixedSignature;
            theFixedSignature = this.getFixedSignature();
            strategy.appendField(locator, this, "fixedSignature", buffer, theFixedSignature);
        }
        {
            HumanName theFixedHumanName;
            theFixedHumanName = this.getFixedHumanName();
            strategy.appendField(locator, this, "fixedHumanName", buffer, theFixedHumanName);
        }
        {
            Address theFixedAddress;
            theFixedAddress = this.getFixedAddress();
            strategy.appendField(locator, this, "fixedAddress", buffer, theFixedAddress);
        }
        {
            ContactPoint theFixedContactPoint;
            theFixedContactPoint = this.getFixedContactPoint();
            strategy.appendField(locator, this, "fixedContactPoint", buffer, theFixedContactPoint);
        }
        {
            Timing theFixedTiming;
            theFixedTiming = this.getFixedTiming();
            strategy.appendField(locator, this, "fixedTiming", buffer, theFixedTiming);
        }
        {
            Meta theFixedMeta;
            theFixedMeta = this.getFixedMeta();
            strategy.appendField(locator, this, "fixedMeta", buffer, theFixedMeta);
        }
        {
            // The pattern family is printed in type order.
            Boolean thePatternBoolean;
            thePatternBoolean = this.getPatternBoolean();
            strategy.appendField(locator, this, "patternBoolean", buffer, thePatternBoolean);
        }
        {
            Integer thePatternInteger;
            thePatternInteger = this.getPatternInteger();
            strategy.appendField(locator, this, "patternInteger", buffer, thePatternInteger);
        }
        {
            Decimal thePatternDecimal;
            thePatternDecimal = this.getPatternDecimal();
            strategy.appendField(locator, this, "patternDecimal", buffer, thePatternDecimal);
        }
        {
            Base64Binary thePatternBase64Binary;
            thePatternBase64Binary = this.getPatternBase64Binary();
            strategy.appendField(locator, this, "patternBase64Binary", buffer, thePatternBase64Binary);
        }
        {
            Instant thePatternInstant;
            thePatternInstant = this.getPatternInstant();
            strategy.appendField(locator, this, "patternInstant", buffer, thePatternInstant);
        }
        {
            String thePatternString;
            thePatternString = this.getPatternString();
            strategy.appendField(locator, this, "patternString", buffer, thePatternString);
        }
        {
            Uri thePatternUri;
            thePatternUri = this.getPatternUri();
            strategy.appendField(locator, this, "patternUri", buffer, thePatternUri);
        }
        {
            Date thePatternDate;
            thePatternDate = this.getPatternDate();
            strategy.appendField(locator, this, "patternDate", buffer, thePatternDate);
        }
        {
            DateTime thePatternDateTime;
            thePatternDateTime = this.getPatternDateTime();
            strategy.appendField(locator, this, "patternDateTime", buffer, thePatternDateTime);
        }
        {
            Time thePatternTime;
            thePatternTime = this.getPatternTime();
            strategy.appendField(locator, this, "patternTime", buffer, thePatternTime);
        }
        {
            Code thePatternCode;
            thePatternCode = this.getPatternCode();
            strategy.appendField(locator, this, "patternCode", buffer, thePatternCode);
        }
        {
            Oid thePatternOid;
            thePatternOid = this.getPatternOid();
            strategy.appendField(locator, this, "patternOid", buffer, thePatternOid);
        }
        {
            Uuid thePatternUuid;
            thePatternUuid = this.getPatternUuid();
            strategy.appendField(locator, this, "patternUuid", buffer, thePatternUuid);
        }
        {
            Id thePatternId;
            thePatternId = this.getPatternId();
            strategy.appendField(locator, this, "patternId", buffer, thePatternId);
        }
        {
            UnsignedInt thePatternUnsignedInt;
            thePatternUnsignedInt = this.getPatternUnsignedInt();
            strategy.appendField(locator, this, "patternUnsignedInt", buffer, thePatternUnsignedInt);
        }
        {
            PositiveInt thePatternPositiveInt;
            thePatternPositiveInt = this.getPatternPositiveInt();
            strategy.appendField(locator, this, "patternPositiveInt", buffer, thePatternPositiveInt);
        }
        {
            Markdown thePatternMarkdown;
            thePatternMarkdown = this.getPatternMarkdown();
            strategy.appendField(locator, this, "patternMarkdown", buffer, thePatternMarkdown);
        }
        {
            Annotation thePatternAnnotation;
            thePatternAnnotation = this.getPatternAnnotation();
            strategy.appendField(locator, this, "patternAnnotation", buffer, thePatternAnnotation);
        }
        {
            Attachment thePatternAttachment;
            thePatternAttachment = this.getPatternAttachment();
            strategy.appendField(locator, this, "patternAttachment", buffer, thePatternAttachment);
        }
        {
            Identifier thePatternIdentifier;
            thePatternIdentifier = this.getPatternIdentifier();
            strategy.appendField(locator, this, "patternIdentifier", buffer, thePatternIdentifier);
        }
        {
            CodeableConcept thePatternCodeableConcept;
            thePatternCodeableConcept = this.getPatternCodeableConcept();
            strategy.appendField(locator, this, "patternCodeableConcept", buffer, thePatternCodeableConcept);
        }
        {
            Coding thePatternCoding;
            thePatternCoding = this.getPatternCoding();
            strategy.appendField(locator, this, "patternCoding", buffer, thePatternCoding);
        }
        {
            Quantity thePatternQuantity;
            thePatternQuantity = this.getPatternQuantity();
            strategy.appendField(locator, this, "patternQuantity", buffer, thePatternQuantity);
        }
        {
            Range thePatternRange;
            thePatternRange = this.getPatternRange();
            strategy.appendField(locator, this, "patternRange", buffer, thePatternRange);
        }
        {
            Period thePatternPeriod;
            thePatternPeriod = this.getPatternPeriod();
            strategy.appendField(locator, this, "patternPeriod", buffer, thePatternPeriod);
        }
        {
            Ratio thePatternRatio;
            thePatternRatio = this.getPatternRatio();
            strategy.appendField(locator, this, "patternRatio", buffer, thePatternRatio);
        }
        {
            Reference thePatternReference;
            thePatternReference = this.getPatternReference();
            strategy.appendField(locator, this, "patternReference", buffer, thePatternReference);
        }
        {
            SampledData thePatternSampledData;
            thePatternSampledData = this.getPatternSampledData();
            strategy.appendField(locator, this, "patternSampledData", buffer, thePatternSampledData);
        }
        {
            Signature thePatternSignature;
            thePatternSignature = this.getPatternSignature();
            strategy.appendField(locator, this, "patternSignature", buffer, thePatternSignature);
        }
        {
            HumanName thePatternHumanName;
            thePatternHumanName = this.getPatternHumanName();
            strategy.appendField(locator, this, "patternHumanName", buffer, thePatternHumanName);
        }
        {
            Address thePatternAddress;
            thePatternAddress = this.getPatternAddress();
            strategy.appendField(locator, this, "patternAddress", buffer, thePatternAddress);
        }
        {
            ContactPoint thePatternContactPoint;
            thePatternContactPoint = this.getPatternContactPoint();
            strategy.appendField(locator, this, "patternContactPoint", buffer, thePatternContactPoint);
        }
        {
            Timing thePatternTiming;
            thePatternTiming = this.getPatternTiming();
            strategy.appendField(locator, this, "patternTiming", buffer, thePatternTiming);
        }
        {
            Meta thePatternMeta;
            thePatternMeta = this.getPatternMeta();
            strategy.appendField(locator, this, "patternMeta", buffer, thePatternMeta);
        }
        {
            // The example family is printed in type order.
            Boolean theExampleBoolean;
            theExampleBoolean = this.getExampleBoolean();
            strategy.appendField(locator, this, "exampleBoolean", buffer, theExampleBoolean);
        }
        {
            Integer theExampleInteger;
            theExampleInteger = this.getExampleInteger();
            strategy.appendField(locator, this, "exampleInteger", buffer, theExampleInteger);
        }
        {
            Decimal theExampleDecimal;
            theExampleDecimal = this.getExampleDecimal();
            strategy.appendField(locator, this, "exampleDecimal", buffer, theExampleDecimal);
        }
        {
            Base64Binary theExampleBase64Binary;
            theExampleBase64Binary = this.getExampleBase64Binary();
            strategy.appendField(locator, this, "exampleBase64Binary", buffer, theExampleBase64Binary);
        }
        {
            Instant theExampleInstant;
            theExampleInstant = this.getExampleInstant();
            strategy.appendField(locator, this, "exampleInstant", buffer, theExampleInstant);
        }
        {
            String theExampleString;
            theExampleString = this.getExampleString();
            strategy.appendField(locator, this, "exampleString", buffer, theExampleString);
        }
        {
            Uri theExampleUri;
            theExampleUri = this.getExampleUri();
            strategy.appendField(locator, this, "exampleUri", buffer, theExampleUri);
        }
        {
            Date theExampleDate;
            theExampleDate = this.getExampleDate();
            strategy.appendField(locator, this, "exampleDate", buffer, theExampleDate);
        }
        {
            DateTime theExampleDateTime;
            theExampleDateTime = this.getExampleDateTime();
            strategy.appendField(locator, this, "exampleDateTime", buffer, theExampleDateTime);
        }
        {
            Time theExampleTime;
            theExampleTime = this.getExampleTime();
            strategy.appendField(locator, this, "exampleTime", buffer, theExampleTime);
        }
        {
            Code theExampleCode;
            theExampleCode = this.getExampleCode();
            strategy.appendField(locator, this, "exampleCode", buffer, theExampleCode);
        }
        {
            Oid theExampleOid;
            theExampleOid = this.getExampleOid();
            strategy.appendField(locator, this, "exampleOid", buffer, theExampleOid);
        }
        {
            Uuid theExampleUuid;
            theExampleUuid = this.getExampleUuid();
            strategy.appendField(locator, this, "exampleUuid", buffer, theExampleUuid);
        }
        {
            Id theExampleId;
            theExampleId = this.getExampleId();
            strategy.appendField(locator, this, "exampleId", buffer, theExampleId);
        }
        {
            UnsignedInt theExampleUnsignedInt;
            theExampleUnsignedInt = this.getExampleUnsignedInt();
            strategy.appendField(locator, this, "exampleUnsignedInt", buffer, theExampleUnsignedInt);
        }
        {
            PositiveInt theExamplePositiveInt;
            theExamplePositiveInt = this.getExamplePositiveInt();
            strategy.appendField(locator, this, "examplePositiveInt", buffer, theExamplePositiveInt);
        }
        {
            Markdown theExampleMarkdown;
            theExampleMarkdown = this.getExampleMarkdown();
            strategy.appendField(locator, this, "exampleMarkdown", buffer, theExampleMarkdown);
        }
        {
            Annotation theExampleAnnotation;
            theExampleAnnotation = this.getExampleAnnotation();
            strategy.appendField(locator, this, "exampleAnnotation", buffer, theExampleAnnotation);
        }
        {
            Attachment theExampleAttachment;
            theExampleAttachment = this.getExampleAttachment();
            strategy.appendField(locator, this, "exampleAttachment", buffer, theExampleAttachment);
        }
        {
            Identifier theExampleIdentifier;
            theExampleIdentifier = this.getExampleIdentifier();
            strategy.appendField(locator, this, "exampleIdentifier", buffer, theExampleIdentifier);
        }
        {
            CodeableConcept theExampleCodeableConcept;
            theExampleCodeableConcept = this.getExampleCodeableConcept();
            strategy.appendField(locator, this, "exampleCodeableConcept", buffer, theExampleCodeableConcept);
        }
        {
            Coding theExampleCoding;
            theExampleCoding = this.getExampleCoding();
            strategy.appendField(locator, this, "exampleCoding", buffer, theExampleCoding);
        }
        {
            Quantity theExampleQuantity;
            theExampleQuantity = this.getExampleQuantity();
            strategy.appendField(locator, this, "exampleQuantity", buffer, theExampleQuantity);
        }
        {
            Range theExampleRange;
            theExampleRange = this.getExampleRange();
            strategy.appendField(locator, this, "exampleRange", buffer, theExampleRange);
        }
        {
            Period theExamplePeriod;
            theExamplePeriod = this.getExamplePeriod();
            strategy.appendField(locator, this, "examplePeriod", buffer, theExamplePeriod);
        }
        {
            Ratio theExampleRatio;
            theExampleRatio = this.getExampleRatio();
            strategy.appendField(locator, this, "exampleRatio", buffer, theExampleRatio);
        }
        {
            Reference theExampleReference;
            theExampleReference = this.getExampleReference();
            strategy.appendField(locator, this, "exampleReference", buffer, theExampleReference);
        }
        {
            SampledData theExampleSampledData;
            theExampleSampledData = this.getExampleSampledData();
            strategy.appendField(locator, this, "exampleSampledData", buffer, theExampleSampledData);
        }
        {
            Signature theExampleSignature;
            theExampleSignature = this.getExampleSignature();
            strategy.appendField(locator, this, "exampleSignature", buffer, theExampleSignature);
        }
        {
            HumanName theExampleHumanName;
            theExampleHumanName = this.getExampleHumanName();
            strategy.appendField(locator, this, "exampleHumanName", buffer, theExampleHumanName);
        }
        {
            Address theExampleAddress;
            theExampleAddress = this.getExampleAddress();
            strategy.appendField(locator, this, "exampleAddress", buffer, theExampleAddress);
        }
        {
            ContactPoint theExampleContactPoint;
            theExampleContactPoint = this.getExampleContactPoint();
            strategy.appendField(locator, this, "exampleContactPoint", buffer, theExampleContactPoint);
        }
        {
            Timing theExampleTiming;
            theExampleTiming = this.getExampleTiming();
            strategy.appendField(locator, this, "exampleTiming", buffer, theExampleTiming);
        }
        {
            Meta theExampleMeta;
            theExampleMeta = this.getExampleMeta();
            strategy.appendField(locator, this, "exampleMeta", buffer, theExampleMeta);
        }
        {
            // The minValue bounds are printed here.
            Date theMinValueDate;
            theMinValueDate = this.getMinValueDate();
            strategy.appendField(locator, this, "minValueDate", buffer, theMinValueDate);
        }
        {
            DateTime theMinValueDateTime;
            theMinValueDateTime = this.getMinValueDateTime();
            strategy.appendField(locator, this, "minValueDateTime", buffer, theMinValueDateTime);
        }
        {
            Instant theMinValueInstant;
            theMinValueInstant = this.getMinValueInstant();
            strategy.appendField(locator, this, "minValueInstant", buffer, theMinValueInstant);
        }
        {
            Time theMinValueTime;
            theMinValueTime = this.getMinValueTime();
            strategy.appendField(locator, this, "minValueTime", buffer, theMinValueTime);
        }
        {
            Decimal theMinValueDecimal;
            theMinValueDecimal = this.getMinValueDecimal();
            strategy.appendField(locator, this, "minValueDecimal", buffer, theMinValueDecimal);
        }
        {
            Integer theMinValueInteger;
            theMinValueInteger = this.getMinValueInteger();
            strategy.appendField(locator, this, "minValueInteger", buffer, theMinValueInteger);
        }
        {
            PositiveInt theMinValuePositiveInt;
            theMinValuePositiveInt = this.getMinValuePositiveInt();
            strategy.appendField(locator, this, "minValuePositiveInt", buffer, theMinValuePositiveInt);
        }
        {
            UnsignedInt theMinValueUnsignedInt;
            theMinValueUnsignedInt = this.getMinValueUnsignedInt();
            strategy.appendField(locator, this, "minValueUnsignedInt", buffer, theMinValueUnsignedInt);
        }
        {
            Quantity theMinValueQuantity;
            theMinValueQuantity = this.getMinValueQuantity();
            strategy.appendField(locator, this, "minValueQuantity", buffer, theMinValueQuantity);
        }
        {
            // The maxValue bounds are printed here.
            Date theMaxValueDate;
            theMaxValueDate = this.getMaxValueDate();
            strategy.appendField(locator, this, "maxValueDate", buffer, theMaxValueDate);
        }
        {
            DateTime theMaxValueDateTime;
            theMaxValueDateTime = this.getMaxValueDateTime();
            strategy.appendField(locator, this, "maxValueDateTime", buffer, theMaxValueDateTime);
        }
        {
            Instant theMaxValueInstant;
            theMaxValueInstant = this.getMaxValueInstant();
            strategy.appendField(locator, this, "maxValueInstant", buffer, theMaxValueInstant);
        }
        {
            Time theMaxValueTime;
            theMaxValueTime = this.getMaxValueTime();
            strategy.appendField(locator, this, "maxValueTime", buffer, theMaxValueTime);
        }
        {
            Decimal theMaxValueDecimal;
            theMaxValueDecimal = this.getMaxValueDecimal();
            strategy.appendField(locator, this, "maxValueDecimal", buffer, theMaxValueDecimal);
        }
        {
            Integer theMaxValueInteger;
            theMaxValueInteger = this.getMaxValueInteger();
            strategy.appendField(locator, this, "maxValueInteger", buffer, theMaxValueInteger);
        }
        {
            PositiveInt theMaxValuePositiveInt;
            theMaxValuePositiveInt = this.getMaxValuePositiveInt();
            strategy.appendField(locator, this, "maxValuePositiveInt", buffer, theMaxValuePositiveInt);
        }
        {
            UnsignedInt theMaxValueUnsignedInt;
            theMaxValueUnsignedInt = this.getMaxValueUnsignedInt();
            strategy.appendField(locator, this, "maxValueUnsignedInt", buffer, theMaxValueUnsignedInt);
        }
        {
            Quantity theMaxValueQuantity;
            theMaxValueQuantity = this.getMaxValueQuantity();
            strategy.appendField(locator, this, "maxValueQuantity", buffer, theMaxValueQuantity);
        }
        {
            // maxLength is printed as stored.
            Integer theMaxLength;
            theMaxLength = this.getMaxLength();
            strategy.appendField(locator, this, "maxLength", buffer, theMaxLength);
        }
        {
            java.util.List<Id> theCondition;
            // condition is printed with the empty-as-null rule.
            theCondition = ((this.condition!= null)&&(!this.condition.isEmpty()))?this.getCondition():null;
            strategy.appendField(locator, this, "condition", buffer, theCondition);
        }
        {
            java.util.List<ElementDefinitionConstraint> theConstraint;
            theConstraint = ((this.constraint!= null)&&(!this.constraint.isEmpty()))?this.getConstraint():null;
            strategy.appendField(locator, this, "constraint", buffer, theConstraint);
        }
        {
            Boolean theMustSupport;
            theMustSupport = this.getMustSupport();
            strategy.appendField(locator, this, "mustSupport", buffer, theMustSupport);
        }
        {
            Boolean theIsModifier;
            theIsModifier = this.getIsModifier();
            strategy.appendField(locator, this, "isModifier", buffer, theIsModifier);
        }
        {
            Boolean theIsSummary;
            theIsSummary = this.getIsSummary();
            strategy.appendField(locator, this, "isSummary", buffer, theIsSummary);
        }
        {
            ElementDefinitionBinding theBinding;
            theBinding = this.getBinding();
            strategy.appendField(locator, this, "binding", buffer, theBinding);
        }
        {
            // mapping is printed last.
            java.util.List<ElementDefinitionMapping> theMapping;
            theMapping = ((this.mapping!= null)&&(!this.mapping.isEmpty()))?this.getMapping():null;
            strategy.appendField(locator, this, "mapping", buffer, theMapping);
        }
        // Returns the buffer it was given.
        return buffer;
    }

}
