/*
 * Binds the XML type ImplementationGuide.Global to a BackboneElement subclass with no own fields.
 */
package org.hl7.fhir;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImplementationGuide.Global")
public class ImplementationGuideGlobal
    extends BackboneElement
{


}
