/*
 * Checks model-info reading and writing in XML and JSON on one small document and a few single
 * elements. The cases pin several behaviours: subclasses are chosen by xsi:type through whatever
 * prefix binds the schema-instance namespace, the subclass tag is written even when not requested,
 * and prefixes in scope are reused on output. They also check that attributes absent on input stay
 * absent on output.
 */
package org.hl7.elm_modelinfo.r1

import javax.xml.namespace.QName
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.calleren.cql.shared.serializing.XmlNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ModelInfoSerializingTest {
    private val mi = "urn:hl7-org:elm-modelinfo:r1"
    private val xsi = "http://www.w3.org/2001/XMLSchema-instance"
    /**
     * The default namespace and the xsi prefix, handed to the writer as defaults and to the reader
     * as the parent scope, so XML written against them reads back in the same scope.
     */
    private val bindings = mapOf("" to mi, "xsi" to xsi)

    /**
     * Covers all five typeInfo subclasses, an element typed by a nested ListTypeSpecifier instead
     * of an elementType attribute, a binding, a conversion and a context.
     */
    private val document = """<?xml version="1.0" encoding="UTF-8"?>
        <modelInfo xmlns="$mi" xmlns:xsi="$xsi" name="Demo" version="1.0" url="http://example.org/demo"
                   targetQualifier="demo" patientClassName="Demo.Patient" caseSensitive="true">
          <requiredModelInfo name="System" version="1.0.0"/>
          <typeInfo xsi:type="SimpleTypeInfo" namespace="Demo" name="code" baseType="System.String"/>
          <typeInfo xsi:type="ClassInfo" namespace="Demo" name="Patient" retrievable="true" primaryCodePath="status">
            <element name="birthDate" elementType="System.Date"/>
            <element name="names"><elementTypeSpecifier xsi:type="ListTypeSpecifier" elementType="System.String"/></element>
            <element name="status" elementType="Demo.code"><binding strength="Required" valueSet="http://example.org/vs"/></element>
          </typeInfo>
          <typeInfo xsi:type="ProfileInfo" namespace="Demo" name="AdultPatient" baseType="Demo.Patient"/>
          <typeInfo xsi:type="TupleTypeInfo"><element name="a" elementType="System.Integer"/></typeInfo>
          <typeInfo xsi:type="ChoiceTypeInfo"><choice xsi:type="NamedTypeSpecifier" modelName="System" name="Integer"/></typeInfo>
          <conversionInfo functionName="Demo.ToString" fromType="Demo.code" toType="System.String"/>
          <contextInfo name="Patient" keyElement="id" birthDateElement="birthDate"><contextType namespace="Demo" name="Patient"/></contextInfo>
        </modelInfo>"""

    @Test
    fun xmlDocumentReadsWritesBackAndRoundTripsThroughJson() {
        // The root declares its own namespaces, so no parent scope is passed.
        val modelInfo = ModelInfo.fromXmlElement(XmlNode.parse(document), mapOf())
        assertEquals("Demo", modelInfo.name)
        // Subclasses come out in document order, each picked by its xsi:type.
        assertEquals(listOf("SimpleTypeInfo", "ClassInfo", "ProfileInfo", "TupleTypeInfo", "ChoiceTypeInfo"), modelInfo.typeInfo.map { it::class.simpleName })
        // Index 1 is the Patient class and its element 2 is status, whose strength attribute
        // "Required" reads into the enum constant.
        assertEquals(BindingStrength.REQUIRED, (modelInfo.typeInfo[1] as ClassInfo).element[2].binding?.strength)

        // Writes with nothing in scope and the bindings as defaults; reading that output with the
        // same bindings must give an equal model.
        val xml = modelInfo.toXmlElement(QName(mi, "modelInfo"), false, mapOf(), bindings)
        assertEquals(modelInfo, ModelInfo.fromXmlElement(xml, bindings))

        // Goes through text and back, so the JSON round trip also covers printing and parsing.
        val json = modelInfo.toJsonObject(false).toString()
        assertEquals(modelInfo, ModelInfo.fromJsonObject(Json.parseToJsonElement(json).jsonObject))
    }

    @Test
    fun qNameAttributesResolveAndWriteThroughThePrefixesInScope() {
        // Prefixes m and i replace the usual ones, so both the tag and the xsi:type value resolve
        // only through the bindings declared here.
        val element = XmlNode.parse("""<m:typeInfo xmlns:m="$mi" xmlns:i="$xsi" i:type="m:ProfileInfo" name="P"/>""")
        val typeInfo = TypeInfo.fromXmlElement(element, mapOf())
        assertTrue(typeInfo is ProfileInfo)

        // With m and i passed as in scope, the output reuses them for the tag name and inside the
        // xsi:type value.
        val written = typeInfo.toXmlElement(QName(mi, "typeInfo"), false, mapOf("m" to mi, "i" to xsi), mapOf())
        assertEquals("m:typeInfo", written.tagName)
        assertEquals("m:ProfileInfo", written.attributes["i:type"])
    }

    @Test
    fun xsiTypeChoosesProfileInfo() {
        // Both elements are read through ClassInfo's reader; the xsi:type alone decides whether a
        // ProfileInfo comes back.
        val classInfo = ClassInfo.fromXmlElement(XmlNode.parse("""<typeInfo xmlns="$mi" xmlns:xsi="$xsi" xsi:type="ClassInfo"/>"""), mapOf())
        val profileInfo = ClassInfo.fromXmlElement(XmlNode.parse("""<typeInfo xmlns="$mi" xmlns:xsi="$xsi" xsi:type="ProfileInfo"/>"""), mapOf())
        assertFalse(classInfo is ProfileInfo)
        assertTrue(profileInfo is ProfileInfo)
        // written without being asked, so that it reads back as a ProfileInfo
        assertEquals("ProfileInfo", profileInfo.toXmlElement(QName(mi, "typeInfo"), false, mapOf(), bindings).attributes["xsi:type"])
        // JSON keeps the distinction too, again with the tag written although false was passed.
        assertTrue(ClassInfo.fromJsonObject(profileInfo.toJsonObject(false)) is ProfileInfo)
    }

    @Test
    fun missingAttributeIsLeftUnset() {
        // No retrievable attribute and no xsi namespace at all.
        val classInfo = ClassInfo.fromXmlElement(XmlNode.parse("""<typeInfo xmlns="$mi" name="Patient"/>"""), mapOf())
        assertNull(classInfo.namespace)
        // Reads as false while unset, yet the unset value is written to neither output below.
        assertEquals(false, classInfo.retrievable)
        assertFalse("retrievable" in classInfo.toXmlElement(QName(mi, "typeInfo"), false, mapOf(), bindings).attributes)
        assertFalse("retrievable" in classInfo.toJsonObject(false))
    }
}
