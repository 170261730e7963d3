/*
 * A JAXB-bound data holder for the EncounterOrder complex type: on top of whatever the base type
 * carries, it has five optional elements, two date-times and three Concept codes. Fluent with*
 * methods call the matching setter and return the same instance, so calls can be chained while
 * building an object. Equality, hashing and string output go through jaxb2-commons strategy
 * objects. Each of these runs the superclass version first, then visits the five properties in
 * schema order with a per-property locator. The no-argument equals, hashCode and toString plug in
 * the default JAXB strategy instances and a null root locator.
 */
package gov.brareren.qdm.v4_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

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
 * QDM datatype class for use by encounter information category
 * 
 * <p>
 * Java class for EncounterOrder complex type.
 * 
 * 
 * <pre>
 * &lt;complexType name="EncounterOrder">
 *   &lt;complexContent>
 *     &lt;extension base="{urn:brareren-gov:qdm:v4_2}QDMBaseType">
 *       &lt;sequence>
 *         &lt;element name="startDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stopDatetime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="negationRationale" type="{urn:brareren-gov:qdm:v4_2}Concept" minOccurs="0"/>
 *         &lt;element name="reason" type="{urn:brareren-gov:qdm:v4_2}Concept" minOccurs="0"/>
 *         &lt;element name="facilityLocation" type="{urn:brareren-gov:qdm:v4_2}Concept" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncounterOrder", propOrder = { "startDatetime", "stopDatetime", "negationRationale", "reason",
    "facilityLocation" })
@SuppressWarnings({ "unused", "unchecked", "all"})
public class EncounterOrder extends QDMBaseType implements Equals, HashCode, ToString {

  // Field access means JAXB reads and writes these fields directly rather than through the
  // getters, and XmlSchemaType binds this one to xs:dateTime; element order on output follows
  // propOrder, not field order.
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar startDatetime;
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar stopDatetime;
  // The three Concept elements all have minOccurs 0, so each is null whenever the element was
  // absent from the input.
  protected Concept negationRationale;
  protected Concept reason;
  protected Concept facilityLocation;

  /**
   * Gets the value of the startDatetime property.
   * 
   * @return possible object is {@link XMLGregorianCalendar }
   * 
   */
  public XMLGregorianCalendar getStartDatetime() {
    return startDatetime;
  }

  /**
   * Sets the value of the startDatetime property.
   * 
   * @param value     allowed object is {@link XMLGregorianCalendar }
   * 
   */
  public void setStartDatetime(XMLGregorianCalendar value) {
    // No validation is done here; any value, including null, is stored as given, and null clears
    // the element.
    this.startDatetime = value;
  }

  /**
   * Gets the value of the stopDatetime property.
   * 
   * @return possible object is {@link XMLGregorianCalendar }
   * 
   */
  public XMLGregorianCalendar getStopDatetime() {
    return stopDatetime;
  }

  /**
   * Sets the value of the stopDatetime property.
   * 
   * @param value     allowed object is {@link XMLGregorianCalendar }
   * 
   */
  public void setStopDatetime(XMLGregorianCalendar value) {
    this.stopDatetime = value;
  }

  /**
   * Gets the value of the negationRationale property.
   * 
   * @return possible object is {@link Concept }
   * 
   */
  public Concept getNegationRationale() {
    return negationRationale;
  }

  /**
   * Sets the value of the negationRationale property.
   * 
   * @param value     allowed object is {@link Concept }
   * 
   */
  public void setNegationRationale(Concept value) {
    this.negationRationale = value;
  }

  /**
   * Gets the value of the reason property.
   * 
   * @return possible object is {@link Concept }
   * 
   */
  public Concept getReason() {
    return reason;
  }

  /**
   * Sets the value of the reason property.
   * 
   * @param value     allowed object is {@link Concept }
   * 
   */
  public void setReason(Concept value) {
    this.reason = value;
  }

  /**
   * Gets the value of the facilityLocation property.
   * 
   * @return possible object is {@link Concept }
   * 
   */
  public Concept getFacilityLocation() {
    return facilityLocation;
  }

  /**
   * Sets the value of the facilityLocation property.
   * 
   * @param value     allowed object is {@link Concept }
   * 
   */
  public void setFacilityLocation(Concept value) {
    this.facilityLocation = value;
  }

  // The with* methods let an object be built in one expression, for example new
  // EncounterOrder().withStartDatetime(a).withReason(r), where each call mutates and returns this
  // same instance.
  public EncounterOrder withStartDatetime(XMLGregorianCalendar value) {
    setStartDatetime(value);
    return this;
  }

  public EncounterOrder withStopDatetime(XMLGregorianCalendar value) {
    setStopDatetime(value);
    return this;
  }

  public EncounterOrder withNegationRationale(Concept value) {
    setNegationRationale(value);
    return this;
  }

  public EncounterOrder withReason(Concept value) {
    setReason(value);
    return this;
  }

  public EncounterOrder withFacilityLocation(Concept value) {
    setFacilityLocation(value);
    return this;
  }

  // Overriding the base type's fluent withCode with a narrower return type keeps a chain typed as
  // EncounterOrder, so a later withReason call still compiles after withCode.
  @Override
  public EncounterOrder withCode(Concept value) {
    setCode(value);
    return this;
  }

  @Override
  public boolean equals(ObjectLocator thisLocator, ObjectLocator thatLocator, Object object, EqualsStrategy strategy) {
    // The type check comes first, so a null argument or any object that is not an EncounterOrder
    // yields false before any field is read.
    if (!(object instanceof EncounterOrder)) {
      return false;
    }
    // Identity short-cuts the comparison; it is only reached once the type check has passed.
    if (this == object) {
      return true;
    }
    // Base-type fields are compared before this class's own fields, so a mismatch there ends the
    // comparison without touching the five properties below.
    if (!super.equals(thisLocator, thatLocator, object, strategy)) {
      return false;
    }
    // The cast is safe because the instanceof check above already passed.
    final EncounterOrder that = ((EncounterOrder) object);
    {
      XMLGregorianCalendar lhsStartDatetime;
      lhsStartDatetime = this.getStartDatetime();
      XMLGregorianCalendar rhsStartDatetime;
      rhsStartDatetime = that.getStartDatetime();
      // The strategy decides what counts as equal for each pair, including the case where one or
      // both sides are null; the locators tag the pair with the property name so a strategy can
      // report where a mismatch arose.
      if (!strategy.equals(LocatorUtils.property(thisLocator, "startDatetime", lhsStartDatetime),
          LocatorUtils.property(thatLocator, "startDatetime", rhsStartDatetime), lhsStartDatetime,
          rhsStartDatetime)) {
        return false;
      }
    }
    {
      XMLGregorianCalendar lhsStopDatetime;
      lhsStopDatetime = this.getStopDatetime();
      XMLGregorianCalendar rhsStopDatetime;
      rhsStopDatetime = that.getStopDatetime();
      if (!strategy.equals(LocatorUtils.property(thisLocator, "stopDatetime", lhsStopDatetime),
          LocatorUtils.property(thatLocator, "stopDatetime", rhsStopDatetime), lhsStopDatetime, rhsStopDatetime)) {
        return false;
      }
    }
    {
      Concept lhsNegationRationale;
      lhsNegationRationale = this.getNegationRationale();
      Concept rhsNegationRationale;
      rhsNegationRationale = that.getNegationRationale();
      if (!strategy.equals(LocatorUtils.property(thisLocator, "negationRationale", lhsNegationRationale),
          LocatorUtils.property(thatLocator, "negationRationale", rhsNegationRationale), lhsNegationRationale,
          rhsNegationRationale)) {
        return false;
      }
    }
    {
      Concept lhsReason;
      lhsReason = this.getReason();
      Concept rhsReason;
      rhsReason = that.getReason();
      if (!strategy.equals(LocatorUtils.property(thisLocator, "reason", lhsReason),
          LocatorUtils.property(thatLocator, "reason", rhsReason), lhsReason, rhsReason)) {
        return false;
      }
    }
    {
      Concept lhsFacilityLocation;
      lhsFacilityLocation = this.getFacilityLocation();
      Concept rhsFacilityLocation;
      rhsFacilityLocation = that.getFacilityLocation();
      if (!strategy.equals(LocatorUtils.property(thisLocator, "facilityLocation", lhsFacilityLocation),
          LocatorUtils.property(thatLocator, "facilityLocation", rhsFacilityLocation), lhsFacilityLocation,
          rhsFacilityLocation)) {
        return false;
      }
    }
    // Reached only when the superclass and all five properties matched.
    return true;
  }

  public boolean equals(Object object) {
    final EqualsStrategy strategy = JAXBEqualsStrategy.INSTANCE;
    // Null locators start the comparison at the root with no parent path; the strategy used here
    // is the shared default instance.
    return equals(null, null, object, strategy);
  }

  @Override
  public int hashCode(ObjectLocator locator, HashCodeStrategy strategy) {
    // The hash is seeded with the superclass's hash, so base-type fields take part just as they do
    // in equals.
    int currentHashCode = super.hashCode(locator, strategy);
    {
      XMLGregorianCalendar theStartDatetime;
      theStartDatetime = this.getStartDatetime();
      // Each step feeds the running value back into the strategy, so the result depends on
      // property order; any property added to equals must also be folded in here, or equal objects
      // could hash differently.
      currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "startDatetime", theStartDatetime),
          currentHashCode, theStartDatetime);
    }
    {
      XMLGregorianCalendar theStopDatetime;
      theStopDatetime = this.getStopDatetime();
      currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "stopDatetime", theStopDatetime),
          currentHashCode, theStopDatetime);
    }
    {
      Concept theNegationRationale;
      theNegationRationale = this.getNegationRationale();
      currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "negationRationale", theNegationRationale),
          currentHashCode, theNegationRationale);
    }
    {
      Concept theReason;
      theReason = this.getReason();
      currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "reason", theReason), currentHashCode,
          theReason);
    }
    {
      Concept theFacilityLocation;
      theFacilityLocation = this.getFacilityLocation();
      currentHashCode = strategy.hashCode(LocatorUtils.property(locator, "facilityLocation", theFacilityLocation),
          currentHashCode, theFacilityLocation);
    }
    // Covers the same base-type fields and five properties that equals compares, which keeps equal
    // objects on equal hash codes.
    return currentHashCode;
  }

  public int hashCode() {
    final HashCodeStrategy strategy = JAXBHashCodeStrategy.INSTANCE;
    // Delegates with a null root locator and the default JAXB hash strategy, mirroring the
    // no-argument equals.
    return this.hashCode(null, strategy);
  }

  public String toString() {
    final ToStringStrategy strategy = JAXBToStringStrategy.INSTANCE;
    // The text is built into a fresh buffer by the locator-aware append, so nested objects can
    // write into the same builder.
    final StringBuilder buffer = new StringBuilder();
    append(null, buffer, strategy);
    return buffer.toString();
  }

  public StringBuilder append(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
    // The strategy writes its own opening and closing markers around the field list; appendFields
    // is kept separate so a subclass can add its fields between them without repeating the
    // markers.
    strategy.appendStart(locator, this, buffer);
    appendFields(locator, buffer, strategy);
    strategy.appendEnd(locator, this, buffer);
    return buffer;
  }

  public StringBuilder appendFields(ObjectLocator locator, StringBuilder buffer, ToStringStrategy strategy) {
    // Base-type fields are written first, then this class's five properties in schema order.
    super.appendFields(locator, buffer, strategy);
    {
      XMLGregorianCalendar theStartDatetime;
      theStartDatetime = this.getStartDatetime();
      // Each property is written even when its value is null, and the strategy decides how a null
      // value is rendered.
      strategy.appendField(locator, this, "startDatetime", buffer, theStartDatetime);
    }
    {
      XMLGregorianCalendar theStopDatetime;
      theStopDatetime = this.getStopDatetime();
      strategy.appendField(locator, this, "stopDatetime", buffer, theStopDatetime);
    }
    {
      Concept theNegationRationale;
      theNegationRationale = this.getNegationRationale();
      strategy.appendField(locator, this, "negationRationale", buffer, theNegationRationale);
    }
    {
      Concept theReason;
      theReason = this.getReason();
      strategy.appendField(locator, this, "reason", buffer, theReason);
    }
    {
      Concept theFacilityLocation;
      theFacilityLocation = this.getFacilityLocation();
      strategy.appendField(locator, this, "facilityLocation", buffer, theFacilityLocation);
    }
    // Returns the same builder that was passed in, so callers can keep appending after this call.
    return buffer;
  }

}
