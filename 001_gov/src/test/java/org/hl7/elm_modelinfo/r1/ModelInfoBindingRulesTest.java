/*
 * Checks that a model info with every field filled survives an XML round trip, and that TypeInfo
 * equality follows its rules. fill and sample set each field by reflection. Strings, booleans and
 * qualified names get fixed values, nested objects are built and filled recursively, and list
 * fields get one-item lists. The round-trip test then adds one instance of each of seven TypeInfo
 * kinds, writes and reads the model, and compares both the order of subtypes and full equality. A
 * second test checks that the base type counts in equality and that an empty element list matches
 * an absent one.
 */
package org.hl7.elm_modelinfo.r1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class ModelInfoBindingRulesTest {

    /**
     * Counts the type specifiers made at the top level so that each one takes the next of the four
     * kinds; JUnit creates a new test instance for each method, so the count starts at 0 in every
     * test.
     */
    private int specifiers;

    // Sets every field of the object; type specifiers at the top level take each concrete kind in turn.
    private <T> T fill(T object, boolean top) throws Exception {
        for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == List.class) {
                    Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                    // Lists of TypeInfo are left unset here because the test adds one filled
                    // instance of each subtype itself.
                    if (item != TypeInfo.class) {
                        f.set(object, new ArrayList<>(List.of(sample(item, top))));
                    }
                } else {
                    f.set(object, sample(t, top));
                }
            }
        }
        return object;
    }

    private Object sample(Class<?> t, boolean top) throws Exception {
        if (t == String.class) return "System.Integer";
        if (t == Boolean.class) return Boolean.TRUE;
        if (t == QName.class) return new QName("urn:brareren-gov:qdm:v4_2", "qdm");
        if (t == TypeSpecifier.class) {
            Class<?>[] kinds = {NamedTypeSpecifier.class, ListTypeSpecifier.class, IntervalTypeSpecifier.class, ChoiceTypeSpecifier.class};
            // At the top level the kind rotates: the first specifier field gets a
            // NamedTypeSpecifier, the second a ListTypeSpecifier, then an Interval, then a Choice,
            // and the fifth is Named again. Specifiers nested inside these are filled with top
            // false and so get a plain NamedTypeSpecifier, which keeps the recursion from building
            // specifiers inside specifiers without end.
            return top ? fill(kinds[specifiers++ % kinds.length].getConstructor().newInstance(), false)
                : new NamedTypeSpecifier().withNamespace("System").withName("Integer");
        }
        // Any other field type must have a public no-argument constructor; the new object is
        // filled with the same top flag.
        return fill(t.getConstructor().newInstance(), top);
    }

    @Test
    void typeInfoListKeepsEverySubtypeAndFieldThroughXml() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        ModelInfo model = fill(factory.createModelInfo(), true).withTypeInfo(
            fill(factory.createSimpleTypeInfo(), true), fill(factory.createClassInfo(), true), fill(factory.createProfileInfo(), true),
            fill(factory.createIntervalTypeInfo(), true), fill(factory.createListTypeInfo(), true),
            fill(factory.createTupleTypeInfo(), true), fill(factory.createChoiceTypeInfo(), true));

        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(factory.createModelInfo(model), xml);
        ModelInfo back = (ModelInfo) ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()))).getValue();

        // Comparing the class lists first shows directly whether xsi:type brought each subtype
        // back, before the broader equality check.
        assertEquals(model.getTypeInfo().stream().map(Object::getClass).collect(Collectors.toList()),
            back.getTypeInfo().stream().map(Object::getClass).collect(Collectors.toList()));
        assertEquals(model, back, xml.toString());
    }

    @Test
    void typeInfoEqualityIncludesBaseTypeAndTreatsEmptyListsAsAbsent() {
        ClassInfo a = new ClassInfo().withName("Encounter").withBaseType("QDM.QDMBaseType");
        ClassInfo b = new ClassInfo().withName("Encounter").withBaseType("QDM.QDMBaseType");
        // Reading the list creates it empty in b while a's list stays null; equality and the hash
        // must still match.
        b.getElement();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // withBaseType returns b itself, so this compares a with b after b's base type has
        // changed.
        assertNotEquals(a, b.withBaseType("System.Any"));
    }
}
