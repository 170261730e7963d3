/*
 * Tests the equality and XML binding rules of the QDM data classes. One test checks that the code
 * inherited from the base type takes part in equals, hashCode and toString, including its display
 * text and a null value. The other test builds every QDM class found through the base type's
 * @XmlSeeAlso plus one extra class. It fills each instance field by reflection with a value that
 * fits the field's type, writes the object to XML, reads it back and requires the copy to equal
 * the original.
 */
package gov.brareren.qdm.v4_2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class QdmBindingRulesTest {

    /**
     * Every concept shares one fixed code system and uses its code as the display text, so two
     * calls with the same code give equal concepts.
     */
    private static Concept concept(String code) {
        return new Concept().withCode(code).withSystem("2.16.840.1.113883.6.96").withDisplay(code);
    }

    @Test
    void baseCodeTakesPartInEqualsHashCodeAndToString() {
        Symptom a = new Symptom().withCode(concept("271807003")).withSeverity(concept("mild"));
        Symptom b = new Symptom().withCode(concept("271807003")).withSeverity(concept("mild"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertTrue(a.toString().contains("271807003"), a.toString());

        // A different code must change equality and, for these two values, the hash as well.
        b.withCode(concept("68962001"));
        assertNotEquals(a, b);
        assertNotEquals(a.hashCode(), b.hashCode());
        // The same code with another display text still differs, which shows that display takes
        // part in concept equality.
        b.withCode(concept("271807003").withDisplay("other text"));
        assertNotEquals(a, b);
        b.withCode(null);
        assertNotEquals(a, b);
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyFieldOfEveryQdmClassSurvivesAnXmlRoundTrip() throws Exception {
        List<Class<?>> classes = new ArrayList<>(List.of((Class<?>[]) QDMBaseType.class.getAnnotation(XmlSeeAlso.class).value()));
        classes.add(PatientCharacteristicSex.class);
        // The annotation lists 40 classes and one more is added, so this count fails as soon as a
        // class is added to or removed from that list.
        assertEquals(41, classes.size());
        JAXBContext context = JAXBContext.newInstance(classes.toArray(new Class<?>[0]));
        XMLGregorianCalendar when = DatatypeFactory.newInstance().newXMLGregorianCalendar("2016-03-01T09:30:00Z");
        for (Class<?> type : classes) {
            Object element = type.getConstructor().newInstance();
            // Walks up to Object so that inherited fields such as the base code are filled too;
            // static fields are skipped because they are not part of the instance.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    // A field whose type matches none of the cases below gets its own name as a
                    // String, so a field of any other type makes f.set throw and fails the test.
                    Class<?> t = f.getType();
                    f.setAccessible(true);
                    // A result typed Any gets a Quantity, so its subtype has to survive through xsi:type.
                    f.set(element, t == XMLGregorianCalendar.class ? when
                        : t == Concept.class ? concept(f.getName())
                        : (t == Quantity.class || t == Any.class) ? new Quantity().withValue(new BigDecimal("1.5")).withUnit("mg")
                        : t == BigInteger.class ? BigInteger.valueOf(3)
                        : t == BigDecimal.class ? new BigDecimal("2.25")
                        : f.getName());
                }
            }
            StringWriter xml = new StringWriter();
            // Wrapping the object in a JAXBElement with a chosen name and the declared class lets
            // a class that has no root element annotation be written. Unmarshalling with the same
            // class reads it back.
            context.createMarshaller().marshal(new JAXBElement<>(new QName("element"), (Class<Object>) type, element), xml);
            Object back = context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), type).getValue();
            assertEquals(element, back, type.getSimpleName() + ": " + xml);
        }
    }
}
