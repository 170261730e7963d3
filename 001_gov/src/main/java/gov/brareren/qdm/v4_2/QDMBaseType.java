/*
 * Concrete base for clinical data element types, holding one coded value bound as the first child
 * element. Equality, hashing and text output go through jaxb2-commons strategies and cover only
 * that coded value; a subclass extends them by overriding the overloads that take a strategy.
 * There is no superclass contribution, so the hash seed of 1 and the equality rule are decided
 * here.
 */
package gov.brareren.qdm.v4_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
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
 * Base of the QDM data element types: holds the code that every element carries. The code is
 * written before the elements of a subclass and takes part in its equals, hashCode and toString.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QDMBaseType", propOrder = {
    "code"
})
@XmlSeeAlso({
    // Registers each listed data element type in any JAXB context built from this class, so
    // documents that name them by xsi:type can be bound.
    CommunicationFromProviderToPatient.class, CommunicationFromProviderToProvider.class, DeviceAdverseEvent.class,
    DeviceAllergy.class, DeviceApplied.class, DeviceIntolerance.class, DeviceOrder.class, DeviceRecommended.class,
    Diagnosis.class, DiagnosticStudyAdverseEvent.class, DiagnosticStudyIntolerance.class, DiagnosticStudyOrder.class,
    DiagnosticStudyPerformed.class, DiagnosticStudyRecommended.class, EncounterActive.class, EncounterOrder.class,
    EncounterPerformed.class, EncounterRecommended.class, FunctionalStatusOrder.class, FunctionalStatusPerformed.class,
    FunctionalStatusRecommended.class, ImmunizationOrder.class, InterventionAdverseEvent.class,
    LaboratoryTestOrder.class, LaboratoryTestPerformed.class, MedicationAdministered.class,
    MedicationAdverseEffects.class, MedicationAllergy.class, MedicationDischarge.class, MedicationDispensed.class,
    MedicationIntolerance.class, PhysicalExamOrder.class, ProcedureAdverseEvent.class, ProcedureIntolerance.class,
    ProcedurePerformed.class, SubstanceOrder.class, SubstanceRecommended.class, Symptom.class, TransferFrom.class,
    TransferTo.class
})
public class QDMBaseType
    implements Equals, HashCode, ToString
{

    // With no attribute annotation and FIELD access, JAXB maps this as a child element called code
    // that carries the Concept's attributes; a null value leaves the element out.
    protected Concept code;

    public Concept getCode() {
        return code;
    }

    public void setCode(Concept value) {
        this.code = value;
    }

    // Subclasses override this with their own return type so that chaining keeps the subtype.
    public QDMBaseType withCode(Concept value) {
        setCode(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The instanceof test rejects null and objects that are not data elements before the
        // identity shortcut is tried.
        if (!(object instanceof QDMBaseType)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final QDMBaseType that = ((QDMBaseType) object);
        Concept lhsCode = this.getCode();
        Concept rhsCode = that.getCode();
        // Only the code is compared, so by this method alone two instances of different subclasses
        // with equal codes compare equal.
        return strategy.equals(LocatorUtils.property(thisLocator, "code", lhsCode), LocatorUtils.property(thatLocator, "code", rhsCode), lhsCode, rhsCode);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Seed of 1 with the code folded in; for example, two elements holding equal Concepts get
        // the same value here whatever their class.
        int currentHashCode = 1;
        Concept theCode = this.getCode();
        currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", theCode), currentHashCode, theCode);
        return currentHashCode;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        return equals(null, null, object, strategy);
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public String toString() {
        final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
        final StringBuilder buffer = new StringBuilder();
        // Builds the text with the default JAXB strategy and a null locator, because this object
        // is the root of the output.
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
        // Only the code is written, between the start and end markers that append adds.
        Concept theCode = this.getCode();
        strategy.appendField(locator, this, "code", buffer, theCode);
        return buffer;
    }

}
