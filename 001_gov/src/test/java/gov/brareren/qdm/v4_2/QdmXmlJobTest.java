/*
 * Runs the end-to-end job on QDM data and on an ELM model info document: build with the fluent
 * with methods, write XML through JAXB, read it back and compare. The first test uses a laboratory
 * result whose value is a Quantity. It checks the XML text, value equality, hash equality and the
 * printed form of the copy. The second test builds a model info with a simple type, a class with
 * one element and a conversion. It writes the model through the object factory's root element and
 * checks that it reads back equal.
 */
package gov.brareren.qdm.v4_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.hl7.elm_modelinfo.r1.ClassInfo;
import org.hl7.elm_modelinfo.r1.ClassInfoElement;
import org.hl7.elm_modelinfo.r1.ConversionInfo;
import org.hl7.elm_modelinfo.r1.ModelInfo;
import org.hl7.elm_modelinfo.r1.ModelSpecifier;
import org.hl7.elm_modelinfo.r1.ObjectFactory;
import org.hl7.elm_modelinfo.r1.SimpleTypeInfo;
import org.junit.jupiter.api.Test;

/** The job: build QDM data and a model info fluently, compare and print them, write them as XML and read them back. */
class QdmXmlJobTest {

    @Test
    void labResultIsBuiltPrintedAndReadBackFromXml() throws Exception {
        // The code, start time and result quantity of 7.2 % are the values looked for later in the
        // XML and in the printed copy.
        LaboratoryTestPerformed hba1c = new LaboratoryTestPerformed()
            .withCode(new Concept().withCode("4548-4").withSystem("2.16.840.1.113883.6.1").withDisplay("HbA1c"))
            .withStartDatetime(DatatypeFactory.newInstance().newXMLGregorianCalendar("2016-03-01T09:30:00Z"))
            .withResult(new Quantity().withValue(new BigDecimal("7.2")).withUnit("%"));

        JAXBContext context = JAXBContext.newInstance(LaboratoryTestPerformed.class);
        Marshaller marshaller = context.createMarshaller();
        // Formatted output only adds line breaks and indentation, so the contains check below
        // still finds the code attribute.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter xml = new StringWriter();
        // The JAXBElement supplies the root element name and declared type for a class that is
        // written without a root element of its own.
        marshaller.marshal(new JAXBElement<>(new QName("laboratoryTestPerformed"), LaboratoryTestPerformed.class, hba1c), xml);
        LaboratoryTestPerformed back = context.createUnmarshaller()
            .unmarshal(new StreamSource(new StringReader(xml.toString())), LaboratoryTestPerformed.class).getValue();

        // The concept's code is written as an attribute, so the raw text contains code="4548-4".
        assertTrue(xml.toString().contains("code=\"4548-4\""), xml.toString());
        // A separate object must come back, so the equality that follows is by value rather than
        // identity.
        assertNotSame(hba1c, back);
        assertEquals(hba1c, back);
        assertEquals(hba1c.hashCode(), back.hashCode());
        assertTrue(back.toString().contains("4548-4") && back.toString().contains("7.2"), back.toString());
    }

    @Test
    void modelInfoDocumentIsWrittenAndReadBack() throws Exception {
        ModelInfo model = new ObjectFactory().createModelInfo()
            .withName("QDM").withVersion("4.2").withUrl("urn:brareren-gov:qdm:v4_2")
            .withRequiredModelInfo(new ModelSpecifier().withName("System").withVersion("1.0.0"))
            .withTypeInfo(new SimpleTypeInfo().withName("Code").withBaseType("System.Any"),
                new ClassInfo().withName("Diagnosis").withRetrievable(true).withPrimaryCodePath("code")
                    .withElement(new ClassInfoElement().withName("severity").withType("System.Concept")))
            .withConversionInfo(new ConversionInfo().withFromType("QDM.Code").withToType("System.Code").withFunctionName("ToCode"));

        // Building the context from ObjectFactory binds every type the factory creates, including
        // the TypeInfo subtypes used here.
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(new ObjectFactory().createModelInfo(model), xml);
        // Unmarshalling without a declared type yields a JAXBElement for the factory's root
        // element, so the value is taken out of it.
        Object back = ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()))).getValue();

        assertEquals(model, back);
        assertTrue(back.toString().contains("Diagnosis"), back.toString());
    }
}
