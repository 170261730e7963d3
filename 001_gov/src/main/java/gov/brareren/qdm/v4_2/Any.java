/*
 * Base of a small value hierarchy bound to XML by JAXB, with equality, hashing and text output
 * handed to jaxb2-commons strategy objects. Each public equals, hashCode and toString picks the
 * default JAXB strategy and calls the overload that takes a strategy, passing null locators.
 * Subclasses override those overloads and call into these ones first, so the base adds a match for
 * any Any, a seed hash of 1 and no fields.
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
 * Root of the QDM value types. A property typed Any (such as a result) holds one of the subtypes,
 * which XML names with xsi:type. Any itself carries no fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Any")
@XmlSeeAlso({
    // Listing the subtypes makes JAXB bind them together with this class, so an xsi:type naming
    // either one can be read into an Any-typed property.
    Concept.class,
    Quantity.class
})
public abstract class Any
    implements Equals, HashCode, ToString
{

    public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
        // True for any Any, even one of another subtype, so subclasses check their own type before
        // calling this.
        return (object instanceof Any);
    }

    public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
        return 1;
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
        return buffer;
    }

}
