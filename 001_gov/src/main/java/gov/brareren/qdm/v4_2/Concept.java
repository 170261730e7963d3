/*
 * Coded value bound to XML as three string attributes, each left null when absent. The with
 * methods set a field and return the same object, so a value can be built in one chain. equals
 * first rejects anything that is not a Concept, then defers to the Any check and compares code,
 * system and display in that order through the strategy. hashCode folds the same three fields in
 * the same order onto Any's seed, so equal Concepts hash alike.
 */
package gov.brareren.qdm.v4_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 * A coded value: the code, the code system it is drawn from and its display text, written as
 * attributes of the element that holds it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Concept")
public class Concept
    extends Any
    implements Equals, HashCode, ToString
{

    /**
     * JAXB reads and writes these fields directly because of FIELD access, and a null field is
     * left out of the written element.
     */
    @XmlAttribute(name = "code")
    protected String code;
    @XmlAttribute(name = "system")
    protected String system;
    @XmlAttribute(name = "display")
    protected String display;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String value) {
        this.system = value;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String value) {
        this.display = value;
    }

    /**
     * Returns this, so new Concept().withCode(c).withSystem(s).withDisplay(d) builds a value in
     * one expression.
     */
    public Concept withCode(String value) {
        setCode(value);
        return this;
    }

    public Concept withSystem(String value) {
        setSystem(value);
        return this;
    }

    public Concept withDisplay(String value) {
        setDisplay(value);
        return this;
    }

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // The type test comes first because Any.equals alone would accept a Quantity, and it also
        // makes null compare unequal.
        if (!(object instanceof Concept)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // Always true here, since the object is already known to be an Any; the call keeps every
        // level of the chain consulted.
        if (!super.equals(thisLocator, thatLocator, object, strategy)) {
            return false;
        }
        final Concept that = ((Concept) object);
        // Each property locator names the field being compared, so the strategy can report where
        // two values differ; the first differing field ends the comparison.
        if (!strategy.equals(LocatorUtils.property(thisLocator, "code", this.getCode()), LocatorUtils.property(thatLocator, "code", that.getCode()), this.getCode(), that.getCode())) {
            return false;
        }
        if (!strategy.equals(LocatorUtils.property(thisLocator, "system", this.getSystem()), LocatorUtils.property(thatLocator, "system", that.getSystem()), this.getSystem(), that.getSystem())) {
            return false;
        }
        return strategy.equals(LocatorUtils.property(thisLocator, "display", this.getDisplay()), LocatorUtils.property(thatLocator, "display", that.getDisplay()), this.getDisplay(), that.getDisplay());
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        // Starts from Any's constant 1 and folds in code, system and display in the same order
        // equals uses, so equal values get equal hashes.
        int currentHashCode = super.hashCode(locator, strategy);
        currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "code", this.getCode()), currentHashCode, this.getCode());
        currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "system", this.getSystem()), currentHashCode, this.getSystem());
        currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "display", this.getDisplay()), currentHashCode, this.getDisplay());
        return currentHashCode;
    }

    public boolean equals(Object object) {
        final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
        // Null locators mark this as a top-level comparison with no enclosing path.
        return equals(null, null, object, strategy);
    }

    public int hashCode() {
        final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
        return this.hashCode(null, strategy);
    }

    public String toString() {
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
        // Any adds no fields, so the output holds code, system and display in that order between
        // the strategy's start and end markers.
        super.appendFields(locator, buffer, strategy);
        strategy.appendField(locator, this, "code", buffer, this.getCode());
        strategy.appendField(locator, this, "system", buffer, this.getSystem());
        strategy.appendField(locator, this, "display", buffer, this.getDisplay());
        return buffer;
    }

}
