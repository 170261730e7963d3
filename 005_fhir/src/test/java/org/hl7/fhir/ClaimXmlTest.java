/*
 * Round-trip tests for the JAXB Claim binding, driven by the claim-example.xml test resource. One
 * test reads known values out of the sample, changes the total, writes and rereads it, and checks
 * the new total and the item list. The other writes the parsed sample straight back and compares
 * both documents as flat lists of element paths, sorted attributes and non-blank text. Both share
 * one JAXBContext built from ObjectFactory.
 */
package org.hl7.fhir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class ClaimXmlTest {

    /**
     * Built once for all tests; if building fails, the IllegalStateException aborts class
     * initialisation and no test runs.
     */
    private static final JAXBContext CONTEXT = context();

    private static JAXBContext context() {
        try {
            return JAXBContext.newInstance(ObjectFactory.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.String sample() throws Exception {
        // A missing resource gives a null stream, so readAllBytes throws NullPointerException; the
        // bytes are decoded as UTF-8.
        try (InputStream in = ClaimXmlTest.class.getResourceAsStream("/claim-example.xml")) {
            return new java.lang.String(in.readAllBytes(), "UTF-8");
        }
    }

    private static Claim read(java.lang.String xml) throws Exception {
        Object parsed = CONTEXT.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)));
        // unmarshal may hand back a JAXBElement or the bound object itself;
        // JAXBIntrospector.getValue unwraps either case to the Claim.
        return (Claim) JAXBIntrospector.getValue(parsed);
    }

    private static java.lang.String write(Claim claim) throws Exception {
        // The JAXBElement from createClaim supplies the root element name that marshal needs.
        JAXBElement<Claim> root = new ObjectFactory().createClaim(claim);
        StringWriter out = new StringWriter();
        CONTEXT.createMarshaller().marshal(root, out);
        return out.toString();
    }

    @Test
    void readsClaimValuesAndWritesThemBack() throws Exception {
        Claim claim = read(sample());

        assertEquals("oral", claim.getType().getValue());
        assertEquals("Patient/1", claim.getPatientReference().getReference().getValue());
        assertEquals("12345", claim.getIdentifier().get(0).getValue().getValue());
        assertEquals(java.lang.Boolean.TRUE, claim.getCoverage().get(0).getFocal().getValue());
        ClaimItem item = claim.getItem().get(0);
        assertEquals(new BigDecimal("135.00"), item.getNet().getValue().getValue());
        assertEquals("1202", item.getDetail().get(0).getSubDetail().get(0).getService().getCode().getValue());
        assertEquals("org-1", claim.getContained().get(0).getOrganization().getId().getValue());

        // BigDecimal.equals also compares scale, so the total must come back as 140.00; a reread
        // value of 140.0 would fail the assertion.
        claim.getTotal().setValue(new Decimal().withValue(new BigDecimal("140.00")));
        Claim back = read(write(claim));
        assertEquals(new BigDecimal("140.00"), back.getTotal().getValue().getValue());
        // List equality calls the generated strategy-based equals of each ClaimItem, so every
        // nested field must survive the round trip.
        assertEquals(claim.getItem(), back.getItem());
    }

    @Test
    void roundTripKeepsEveryField() throws Exception {
        java.lang.String in = sample();
        // Comparing leaf lists rather than raw strings ignores prefixes, attribute order and
        // indentation, yet catches any dropped or reordered element.
        assertEquals(leaves(in), leaves(write(read(in))));
    }

    // Every element path with its attributes and text, in document order.
    private static java.util.List<java.lang.String> leaves(java.lang.String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so getNamespaceURI and getLocalName return values rather
        // than null.
        factory.setNamespaceAware(true);
        Node root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        java.util.List<java.lang.String> out = new ArrayList<>();
        collect(root, "", out);
        // Guards against a vacuous pass: two empty or tiny documents would compare equal.
        assertTrue(out.size() > 100);
        return out;
    }

    private static void collect(Node node, java.lang.String parent, java.util.List<java.lang.String> out) {
        // E.g. a type element with value="oral" directly under Claim gives
        // "/{ns}Claim/{ns}type{value=oral}", where ns is that element's namespace URI.
        java.lang.String path = parent + "/{" + node.getNamespaceURI() + "}" + node.getLocalName();
        // A TreeMap sorts attributes by local name, so their order in the source does not matter.
        TreeMap<java.lang.String, java.lang.String> attributes = new TreeMap<>();
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            Node a = node.getAttributes().item(i);
            // Namespace declarations are skipped because the marshaller may declare prefixes
            // differently from the sample.
            if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
                attributes.put(a.getLocalName(), a.getNodeValue());
            }
        }
        out.add(path + attributes);
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                collect(c, path, out);
            } else if (c.getNodeType() == Node.TEXT_NODE && !c.getNodeValue().isBlank()) {
                out.add(path + " text " + c.getNodeValue());
            }
        }
    }
}
