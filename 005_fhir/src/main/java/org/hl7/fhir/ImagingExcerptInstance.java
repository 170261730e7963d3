/*
 * Binds JAXB type ImagingExcerpt.Instance to a BackboneElement subclass that declares no members
 * of its own.
 */
package org.hl7.fhir;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImagingExcerpt.Instance")
public class ImagingExcerptInstance
    extends BackboneElement
{


}
