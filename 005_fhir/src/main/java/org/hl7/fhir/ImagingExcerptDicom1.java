/*
 * Binds JAXB type ImagingExcerpt.Dicom1 to a BackboneElement subclass with no members of its own.
 */
package org.hl7.fhir;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImagingExcerpt.Dicom1")
public class ImagingExcerptDicom1
    extends BackboneElement
{


}
