/*
 * Declares the JAXB type TestScript.Param2 as a BackboneElement subclass that has no members of
 * its own.
 */
package org.hl7.fhir;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TestScript.Param2")
public class TestScriptParam2
    extends BackboneElement
{


}
